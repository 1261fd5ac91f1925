/*
 * Builds the preference screen in code rather than from XML. One radio is added per choice, and
 * the stored override starts checked. A final entry opens the custom-id dialog. The dialog's
 * callback reruns this method, which builds a new screen that includes whatever the dialog stored.
 */
package app.settings

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.preference.RadioButtonPreference
import flipboard.service.AdOverrides

/**
 * Debug picker of the GAM ad unit override: no override, one of the custom unit ids entered before,
 * or a new custom one. The choice is stored in [AdOverrides].
 */
class AdUnitIdOverridePickerFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val current = AdOverrides.gamUnitIdOverride
        // null comes first and stands for "no override". It is checked when no override is stored.
        // orEmpty treats a missing custom list as empty, and the custom ids follow in sorted
        // order.
        val choices = listOf<String?>(null) + AdOverrides.customUnitIds.orEmpty().sorted()
        val radios = ArrayList<CheckBoxPreference>()
        for (unitId in choices) {
            val preference = RadioButtonPreference(context)
            preference.setTitle(unitId ?: NO_OVERRIDE)
            preference.setChecked(unitId == current)
            preference.setIconSpaceReserved(false)
            preference.setOnPreferenceClickListener {
                // radios holds every radio of this build, so a tap checks only the tapped one. The
                // stored override name is cleared along with setting the new id.
                radios.forEach { radio -> radio.setChecked(radio === preference) }
                AdOverrides.gamUnitIdOverride = unitId
                AdOverrides.gamUnitIdOverrideName = null
                true
            }
            radios.add(preference)
            screen.addPreference(preference)
        }
        Preference(context).apply {
            setTitle(ADD_CUSTOM)
            setIconSpaceReserved(false)
            setOnPreferenceClickListener {
                // Rebuilding replaces the whole screen, so the new id appears among the sorted
                // choices.
                AdOverrides.showCustomUnitIdDialog(context) { onCreatePreferences(savedInstanceState, rootKey) }
                true
            }
        }.also { screen.addPreference(it) }
        setPreferenceScreen(screen)
    }

    private companion object {
        const val NO_OVERRIDE = "(No override)"
        const val ADD_CUSTOM = "(Add custom…)"
    }
}
