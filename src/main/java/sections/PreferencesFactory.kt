/*
 * Wraps the given shared preferences in new SectionSettings.
 */
package sections

import android.content.SharedPreferences

object PreferencesFactory {
    @JvmStatic
    fun create(prefs: SharedPreferences): SectionSettings = SectionSettings(prefs)
}
