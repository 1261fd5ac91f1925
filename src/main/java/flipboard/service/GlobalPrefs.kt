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
