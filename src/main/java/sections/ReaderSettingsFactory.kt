/*
 * Builds ReaderSettings from the context, the app info, the app-wide prefs and the reader's own
 * prefs, in that order.
 */
package sections

import android.content.Context
import android.content.SharedPreferences
import core.AppInfo

object ReaderSettingsFactory {
    @JvmStatic
    fun create(context: Context, appInfo: AppInfo, appPrefs: SharedPreferences, readerPrefs: SharedPreferences): ReaderSettings =
        ReaderSettings(context, appInfo, appPrefs, readerPrefs)
}
