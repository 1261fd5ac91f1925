/*
 * Builds a UserStore from the context, the cache prefs and the user sync callback.
 */
package user

import android.content.Context
import android.content.SharedPreferences

object UserStoreFactory {
    @JvmStatic
    fun provideUserStore(context: Context, cachePrefs: SharedPreferences, syncUser: () -> Unit): UserStore =
        UserStore(context, cachePrefs, syncUser)
}
