/*
 * Builds a settings screen of on/off toggles and gives static readers for the same keys.
 * onCreatePreferences points the preference manager at the "flipboard_settings" file and builds a
 * screen of checkboxes that all default to off. It installs that screen, then addLegacyPreferences
 * appends a "Legacy features" category to it. Each checkbox saves its value under its key, and the
 * companion getters read those keys from GlobalPrefs' global shared preferences, returning false
 * when a key is absent. Only the NGL snap-scrolling toggle reacts to a change, by showing a
 * restart dialog.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import flipboard.service.GlobalPrefs

class FlipboardSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The file name must be set before any preference is created or attached, so every toggle
        // below reads and writes that file rather than the default one.
        val prefs = preferenceManager.apply { sharedPreferencesName = "flipboard_settings" }
        val context = requireContext()
        val screen = prefs.createPreferenceScreen(context)
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_use_chrome_custom_tabs"
                title = "Use Chrome Custom Tabs"
                // The default of false applies only while the key has no stored value, and it
                // matches the false fallback used by the companion getters.
                setDefaultValue(false)
                // Turning off the reserved icon space removes the blank left indent, since none of
                // these toggles sets an icon.
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_always_allow_rotation"
                title = "Always allow rotation"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_enable_ngl_snap_scrolling"
                title = "Enable NGL snap-scrolling"
                setDefaultValue(false)
                // The listener runs before the new value is saved, and returning true lets the
                // checkbox store it. changedValue is typed Any?, so == true gives "enabled" only
                // for a Boolean true and "disabled" for anything else.
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { it, changedValue ->
                    AppRestarter.showRestartDialog(
                        context,
                        "NGL snap-scrolling ${if (changedValue == true) "enabled" else "disabled"}"
                    )
                    true
                }
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_enable_detail_view_hide_on_scroll"
                title = "Enable Detail View's hide bars on scroll"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_enable_venetia_magazine_cover_core_actions"
                title = "Enable Venetia Magazine Cover Core Actions"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_enable_venetia_magazine_info_sheet"
                title = "Enable Venetia Magazine Info Sheet"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_enable_venetia_magazine_subscriptions"
                title = "Enable Venetia Magazine Subscriptions"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        screen.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_enable_venetia_magazine_edu"
                title = "Enable Venetia Magazine EDU"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        // The screen is installed before the legacy category is added, so the category joins a
        // hierarchy that is already attached.
        preferenceScreen = screen
        addLegacyPreferences(context, screen)
    }

    /**
     * Appends a titled category with three legacy toggles to the end of the given screen, so the
     * screen must already come from this fragment's preference manager.
     */
    private fun addLegacyPreferences(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context).apply {
            title = "Legacy features"
            isIconSpaceReserved = false
        }
        // The category joins the screen before its children, so each child attaches to the
        // screen's preference manager and is stored in the same file.
        screen.addPreference(category)
        category.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_use_legacy_flip_ui"
                title = "Use legacy Flip UI"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        category.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_use_legacy_create_magazine_ui"
                title = "Use legacy Create Magazine UI"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
        category.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_use_legacy_comments_sheet"
                title = "Use legacy Comments Sheet"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )
    }

    /**
     * Each getter reads shared preferences again on every access and caches nothing, so a stored
     * change is seen on the next read.
     */
    companion object {
        val isLegacyCreateMagazineUi: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_use_legacy_create_magazine_ui", false)

        val isLegacyCommentsSheet: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_use_legacy_comments_sheet", false)

        val isVenetiaSubscriptions: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_enable_venetia_magazine_subscriptions", false)

        val isVenetiaInfoSheet: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_enable_venetia_magazine_info_sheet", false)

        val isVenetiaCoverCoreActions: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_enable_venetia_magazine_cover_core_actions", false)

        val isVenetiaMagazineEdu: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_enable_venetia_magazine_edu", false)

        val isNglSnapScrolling: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_enable_ngl_snap_scrolling", false)

        val isDetailViewHideOnScroll: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_enable_detail_view_hide_on_scroll", false)

        val isAlwaysAllowRotation: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_always_allow_rotation", false)

        @JvmStatic
        fun isLegacyFlipUi(): Boolean =
            GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_use_legacy_flip_ui", false)
    }
}
