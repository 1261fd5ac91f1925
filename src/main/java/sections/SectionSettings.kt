package sections

import android.content.SharedPreferences

/** The section settings kept in the app's prefs. */
class SectionSettings(val prefs: SharedPreferences)
