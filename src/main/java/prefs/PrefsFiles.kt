package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app-wide settings and state, the file the settings screens and the config flags write. */
object LaunchPrefsProvider {
    @JvmStatic
    fun provideLaunchPrefs(context: Context): SharedPreferences = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
}

/** Values kept only as a cache, in the file left out of backups. */
object CachePrefsProvider {
    @JvmStatic
    fun provideCachePrefs(context: Context): SharedPreferences = context.getSharedPreferences("flipboard_settings_no_backup", Context.MODE_PRIVATE)
}

/** The reader's (the user's) own settings. */
object ReaderPrefsProvider {
    @JvmStatic
    fun provideReaderPrefs(context: Context): SharedPreferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
}
