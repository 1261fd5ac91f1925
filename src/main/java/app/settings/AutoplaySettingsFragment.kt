/*
 * Shows the autoplay choices as single-select radio rows and stores the chosen key through the
 * network manager. The screen is built once from the enum, and the row matching the stored key
 * starts checked. One shared holder tracks which row is checked, so a click can uncheck the old
 * row. The companion does the same stored-key lookup to return a display name without building the
 * screen.
 */
package app.settings

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.preference.RadioButtonPreference
import flipboard.service.FlipboardManager
import resources.StringRes
import kotlin.jvm.internal.Ref

class AutoplaySettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)

        // A stored key that matches no option, including when nothing is stored, falls back to
        // Enabled, so exactly one row starts checked.
        val currentAutoplayOption =
            AutoplayOption.values().firstOrNull { it.key == FlipboardManager.instance.networkManager.getAutoplaySetting() }
                ?: AutoplayOption.Enabled

        // Every row's listener captures this one holder, so each listener can see which row is
        // currently checked.
        val currentCheckedPreference = Ref.ObjectRef<CheckBoxPreference>()

        for (autoplayOption in AutoplayOption.values()) {
            val preference = RadioButtonPreference(context)
            preference.setTitle(autoplayOption.displayNameResId)
            preference.setChecked(autoplayOption == currentAutoplayOption)
            if (preference.isChecked) currentCheckedPreference.element = preference
            preference.setOnPreferenceClickListener { onOptionSelected(currentCheckedPreference, preference, autoplayOption, it) }
            preference.setIconSpaceReserved(false)
            preferenceScreen.addPreference(preference)
        }

        setPreferenceScreen(preferenceScreen)
    }

    private fun onOptionSelected(
        currentCheckedPreference: Ref.ObjectRef<CheckBoxPreference>,
        thisApply: RadioButtonPreference,
        option: AutoplayOption,
        it: Preference
    ): Boolean {
        // A click on the row that is already checked skips the swap; otherwise the old row is
        // unchecked and this row becomes the tracked one.
        if (currentCheckedPreference.element != thisApply) {
            currentCheckedPreference.element?.setChecked(false)
            currentCheckedPreference.element = thisApply
        }
        // The key is written on every click, even when the option did not change, and returning
        // true marks the click as handled.
        FlipboardManager.instance.networkManager.setAutoplaySetting(option.key)
        return true
    }

    private enum class AutoplayOption(val key: String, val displayNameResId: Int) {
        Enabled("enabled", StringRes.autoplay_enabled),
        OnDemandVideoOnly("ondemand_video_only", StringRes.autoplay_ondemand_video_only),
        OnDemand("ondemand", StringRes.autoplay_ondemand),
        Disabled("disabled", StringRes.autoplay_disabled)
    }

    companion object {
        fun getCurrentDisplayNameResId(): Int {
            return AutoplayOption.values()
                .firstOrNull { it.key == FlipboardManager.instance.networkManager.getAutoplaySetting() }
                ?.displayNameResId
                ?: AutoplayOption.Enabled.displayNameResId
        }
    }
}
