/*
 * Lists the content guide's editions as single-select radio rows, adds a system-default row first,
 * and applies the chosen edition's language and locale to the content guide. The guide is fetched
 * in onCreate; when it arrives on the main thread, the whole screen is rebuilt from the fresh
 * edition list. The request is disposed in onDestroy. Clicking a new row moves the currentEdition
 * flag, updates ContentGuideManager and the user, and starts another fetch.
 */
package app.settings

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.model.ConfigEdition
import flipboard.preference.RadioButtonPreference
import flipboard.service.ContentGuideManager
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import rx.NoOpObserver
import resources.StringRes

class EditionSettingsFragment : PreferenceFragmentCompat() {
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The editions come with the content guide: the rows are built again once it arrives.
        request = ContentGuideManager.fetchContentGuide()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCreatePreferences(null, null) }, { FlipboardManager.instance.log.warning("content guide: %s", it.message) })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)

        // Extra option that resets the edition to follow the system language
        val defaultOption = ConfigEdition().apply {
            displayName = context.getString(StringRes.edition_system_default)
            language = "use_system_default"
            locale = "use_system_default"
        }
        // For example, fetched editions [A, B] with B flagged become [default, A, B], and B's row
        // is checked.
        val editions = ContentGuideManager.editions.toMutableList().apply {
            add(0, defaultOption)
        }
        val currentEdition = Ref.ObjectRef<ConfigEdition>().apply {
            element = editions.firstOrNull { it.currentEdition } ?: defaultOption
        }
        val currentChecked = Ref.ObjectRef<CheckBoxPreference>()
        for (edition in editions) {
            val preference = RadioButtonPreference(context)
            preference.setTitle(edition.displayName)
            preference.setChecked(edition == currentEdition.element)
            preference.setIconSpaceReserved(false)
            if (preference.isChecked) currentChecked.element = preference
            preference.setOnPreferenceClickListener { onEditionSelected(currentChecked, preference, currentEdition, edition, it) }
            preferenceScreen.addPreference(preference)
        }

        // Scrolls to the checked row; when no fetched edition is flagged, this is the default row
        // at the top.
        currentChecked.element?.let {
            scrollToPreference(it)
        }

        setPreferenceScreen(preferenceScreen)
    }

    private fun onEditionSelected(
        currentCheckedPreference: Ref.ObjectRef<CheckBoxPreference>,
        thisApply: RadioButtonPreference,
        currentEdition: Ref.ObjectRef<ConfigEdition>,
        option: ConfigEdition,
        it: Preference
    ): Boolean {
        if (currentCheckedPreference.element != thisApply) {
            currentCheckedPreference.element?.setChecked(false)
            currentCheckedPreference.element = thisApply
            // The old edition's flag is cleared before the new one is set, so only one edition in
            // the list stays flagged.
            currentEdition.element.currentEdition = false
            currentEdition.element = option
            option.currentEdition = true
            val language = option.language
            // Language and locale both come from the chosen edition; for the default row, both are
            // use_system_default.
            ContentGuideManager.setContentGuideLanguage(language)
            val locale = currentEdition.element.locale
            ContentGuideManager.setContentGuideLocale(locale)
            ContentGuideManager.currentEdition = currentEdition.element
            // The result of this fetch is discarded here, and the rows are not rebuilt from it.
            ContentGuideManager.fetchContentGuide().subscribe(NoOpObserver())
            FlipboardManager.instance.user.onEditionChanged()
        }
        return true
    }
}
