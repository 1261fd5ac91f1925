/*
 * Stores the chosen day/night mode as an enum ordinal in global shared preferences and passes it
 * to AppCompatDelegate as the default night mode. saveMode writes and then reapplies, and
 * applyMode alone restores the saved mode.
 */
package ads

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import flipboard.service.GlobalPrefs
import res.StringRes

/**
 * This class is used to save & retrieve day/night mode preference.
 */
object DayNightModeManager {
    /**
     * Preferences hold the ordinal, so reordering or inserting constants changes what
     * already-saved values mean.
     */
    enum class Mode(val displayNameResId: Int, val mode: Int, val requiresApi29: Boolean) {
        SYSTEM(StringRes.day_night_mode_system, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, true),
        LIGHT(StringRes.day_night_mode_light, AppCompatDelegate.MODE_NIGHT_NO, false),
        DARK(StringRes.day_night_mode_dark, AppCompatDelegate.MODE_NIGHT_YES, false)
    }

    private const val PREF_KEY = "pref_key_day_night_mode"

    fun loadMode(): Mode {
        // With nothing saved, API 29 and up default to SYSTEM (ordinal 0) and older versions to
        // LIGHT (ordinal 1). A saved int outside 0..2 makes the index throw.
        return Mode.values()[
                GlobalPrefs.getGlobalSharedPrefs().getInt(
                    PREF_KEY,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Mode.SYSTEM.ordinal else Mode.LIGHT.ordinal)
                ]
    }

    fun saveMode(value: DayNightModeManager.Mode) {
        GlobalPrefs.getGlobalSharedPrefs().edit {
            putInt(PREF_KEY, value.ordinal)
        }
        // Runs after the edit block, whose apply updates the in-memory preferences at once, so
        // loadMode here already sees the new value.
        applyMode()
    }

    fun applyMode() {
        AppCompatDelegate.setDefaultNightMode(loadMode().mode)
    }
}
