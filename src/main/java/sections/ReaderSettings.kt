package sections

import android.content.Context
import android.content.SharedPreferences
import core.AppInfo

/** The reading settings: the app-wide prefs, the reader's own prefs and what the app runs as. */
class ReaderSettings(
    val context: Context,
    val appInfo: AppInfo,
    val appPrefs: SharedPreferences,
    val readerPrefs: SharedPreferences,
)
