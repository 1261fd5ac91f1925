/*
 * Builds a debug screen with two sections: one for ad and order overrides set through dialogs, and
 * one for GAM toggles, an ad unit picker and a pre-roll override. Checkbox rows are keyed and
 * persisted into the named shared preferences file. Override rows have no key; each shows the
 * current override as its summary, or "(No override)", and each dialog's callback refreshes it.
 * The picker row's summary is kept current by a listener on the global shared preferences, which
 * is registered in onCreate and removed in onDestroy.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import flipboard.service.AdOverrides
import flipboard.service.DebugOverrides
import flipboard.service.GlobalPrefs

class DeveloperSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The file name must be set before the keyed checkboxes are created and attached, so that
        // they read and write that file rather than the default one.
        preferenceManager.setSharedPreferencesName("flipboard_settings")
        val context = requireContext()
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)
        addFlintSection(context, preferenceScreen)
        addGamSection(context, preferenceScreen)
        setPreferenceScreen(preferenceScreen)
    }

    private fun addFlintSection(context: Context, preferenceScreen: PreferenceScreen) {
        val flintSection = PreferenceCategory(context).apply { setTitle("Flint") }
        flintSection.setIconSpaceReserved(false)
        preferenceScreen.addPreference(flintSection)

        Preference(context).apply {
            setTitle("Ad override")
            setSummary(getAdOverride())
            setOnPreferenceClickListener {
                onAdOverrideClicked(context, this)
            }
            setIconSpaceReserved(false)
        }.also {
            flintSection.addPreference(it)
        }

        Preference(context).apply {
            setTitle("Order override")
            setSummary(getOrderOverride())
            setOnPreferenceClickListener {
                onOrderOverrideClicked(context, this)
            }
            setIconSpaceReserved(false)
        }.also {
            flintSection.addPreference(it)
        }
    }

    private fun onAdOverrideClicked(context: Context, thisApply: Preference): Boolean {
        // The callback rereads the override after the dialog acts, so the summary follows any
        // change and falls back to "(No override)" once the override is null.
        DebugOverrides.showAdOverrideDialog(context) { thisApply.setSummary(getAdOverride()) }
        return true
    }

    private fun onOrderOverrideClicked(context: Context, thisApply: Preference): Boolean {
        DebugOverrides.showOrderOverrideDialog(context) { thisApply.setSummary(getOrderOverride()) }
        return true
    }

    private fun addGamSection(context: Context, preferenceScreen: PreferenceScreen) {
        val gamSection = PreferenceCategory(context).apply { setTitle("GAM") }
        gamSection.setIconSpaceReserved(false)
        preferenceScreen.addPreference(gamSection)

        CheckBoxPreference(context).apply {
            // The checkbox state is stored under this key, and false applies until the user first
            // toggles it.
            setKey("pref_key_enable_dfp_direct_request")
            setTitle("Enable GAM direct request")
            setDefaultValue(false)
            setIconSpaceReserved(false)
        }.also {
            gamSection.addPreference(it)
        }

        CheckBoxPreference(context).apply {
            setKey("pref_key_enable_dfp_debug_menu_in_toolbar")
            setTitle("Enable GAM debug menu in Toolbar overflow")
            setSingleLineTitle(false)
            setDefaultValue(false)
            // This listener runs before the new value is saved. The handler always returns true,
            // so the change is kept whichever button of the restart dialog is pressed.
            setOnPreferenceChangeListener { preference, newValue ->
                onGamDebugToggled(context, preference, newValue)
            }
            setIconSpaceReserved(false)
        }.also {
            gamSection.addPreference(it)
        }

        Preference(context).apply {
            setKey("pref_key_ad_unit_id_override_picker")
            // This row is not persisted and opens a fragment by class name instead of handling
            // clicks. Its summary is refreshed by onAdUnitPreferenceChanged when the override key
            // changes.
            setPersistent(false)
            setTitle("GAM Ad Unit ID Override")
            setSummary(AdOverrides.gamOverrideSummary)
            setFragment(AdUnitIdOverridePickerFragment::class.java.name)
            setIconSpaceReserved(false)
        }.also {
            gamSection.addPreference(it)
        }


        Preference(context).apply {
            setTitle("Pre-roll Ad Unit ID Override")
            setSummary(getPreRollOverride())
            setOnPreferenceClickListener {
                onPreRollOverrideClicked(context, this)
            }
            setIconSpaceReserved(false)
        }.also {
            gamSection.addPreference(it)
        }
    }

    private fun onPreRollOverrideClicked(context: Context, thisApply: Preference): Boolean {
        AdOverrides.showPrerollAdOverrideDialog(context) { thisApply.setSummary(getPreRollOverride()) }
        return true
    }

    private fun onGamDebugToggled(context: Context, preference: Preference, value: Any?): Boolean {
        // The new value arrives as Any?, so only a Boolean true counts as enabled; for example,
        // checking the box gives the title "GAM debug menu enabled".
        val status = if (value == true) "enabled" else "disabled"
        AppRestarter.showRestartDialog(context = context, title = "GAM debug menu $status")
        return true
    }

    /**
     * The listener is held in a field so the same instance can be unregistered in onDestroy.
     * Shared preferences also hold listeners only weakly, so an inline lambda could be
     * garbage-collected.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key -> onAdUnitPreferenceChanged(sharedPreferences, key) }

    // Keeps the picker's summary in sync with the stored GAM unit override
    private fun onAdUnitPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Other keys in the global preferences are ignored, and nothing happens if the picker row
        // is not on the screen.
        if (key == "pref_key_gam_unit_id_override") {
            findPreference<Preference>("pref_key_ad_unit_id_override_picker")?.setSummary(AdOverrides.gamOverrideSummary)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalPrefs.getGlobalSharedPrefs().registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onDestroy() {
        GlobalPrefs.getGlobalSharedPrefs().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onDestroy()
    }

    companion object {
        /**
         * Each getter turns a null override into the "(No override)" text shown as the row
         * summary.
         */
        private fun getAdOverride() = DebugOverrides.adOverride ?: "(No override)"
        private fun getOrderOverride() = DebugOverrides.orderOverride ?: "(No override)"
        private fun getPreRollOverride() = AdOverrides.prerollAdOverride ?: "(No override)"
    }
}
