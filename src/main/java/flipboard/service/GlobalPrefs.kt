package flipboard.service

import android.content.Context
import android.content.SharedPreferences

/**
 * Resolved on first access through FlipboardManager.instance, which must be set up by then.
 */
val globalSharedPrefs: SharedPreferences by lazy {
    FlipboardManager.instance.context.getSharedPreferences(
        "flipboard_settings",
        Context.MODE_PRIVATE
    )
}

val globalUserSharedPrefs: SharedPreferences by lazy {
    FlipboardManager.instance.context.getSharedPreferences(
        "user_settings",
        Context.MODE_PRIVATE
    )
}

val globalNoBackupSharedPrefs: SharedPreferences by lazy {
    FlipboardManager.instance.context.getSharedPreferences(
        "flipboard_settings_no_backup",
        Context.MODE_PRIVATE
    )
}

/**
 * The app-wide preference files for callers that reach them through one holder. The settings
 * screens write into the global file, so the default and settings preferences are that file.
 */
object GlobalPrefs {

    @get:JvmName("globalSharedPrefs")
    val globalSharedPrefs: SharedPreferences
        get() = flipboard.service.globalSharedPrefs

    @get:JvmName("globalUserSharedPrefs")
    val globalUserSharedPrefs: SharedPreferences
        get() = flipboard.service.globalUserSharedPrefs

    @JvmStatic
    fun getGlobalSharedPrefs(): SharedPreferences = flipboard.service.globalSharedPrefs

    @JvmStatic
    fun getGlobalUserSharedPrefs(): SharedPreferences = flipboard.service.globalUserSharedPrefs

    @JvmStatic
    fun getGlobalNoBackupSharedPrefs(): SharedPreferences = globalNoBackupSharedPrefs

    /** The preferences the settings screens write (the global file). */
    @JvmStatic
    fun getDefaultPrefs(): SharedPreferences = flipboard.service.globalSharedPrefs

    @JvmStatic
    fun getPreferences(): SharedPreferences = flipboard.service.globalSharedPrefs

    /** Values kept on this device only, such as the install promotion id. */
    @JvmStatic
    fun getAppPrefs(): SharedPreferences = globalNoBackupSharedPrefs
}
