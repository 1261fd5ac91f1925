package user

import android.content.Context
import android.content.SharedPreferences
import flipboard.service.FlipboardManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The signed-in user as the API sees them. As an interceptor it gives every call to the API server
 * the user's id when the call has none; the user's id is kept in the cache prefs so it is known
 * before the user session is loaded.
 */
class UserStore(
    private val context: Context,
    private val cachePrefs: SharedPreferences,
    val syncUser: () -> Unit,
) : Interceptor {

    /** The user's id: the session's once it runs, else the last one seen. */
    val uid: String
        get() = sessionUid()?.also { remember(it) } ?: cachePrefs.getString(KEY_UID, ANONYMOUS_UID) ?: ANONYMOUS_UID

    /** The session's user id; none before the manager has started. */
    private fun sessionUid(): String? = runCatching { FlipboardManager.instance.user.uid }.getOrNull()

    private fun remember(uid: String) {
        if (cachePrefs.getString(KEY_UID, null) != uid) {
            cachePrefs.edit().putString(KEY_UID, uid).apply()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        if (url.queryParameter(PARAM_USER_ID) != null || !isApiCall(url.toString())) {
            return chain.proceed(request)
        }
        val withUser = url.newBuilder().addQueryParameter(PARAM_USER_ID, uid).build()
        return chain.proceed(request.newBuilder().url(withUser).build())
    }

    /** Calls to the API server's versioned endpoints, as opposed to images and other hosts. */
    private fun isApiCall(url: String): Boolean {
        val base = flipboard.service.FlapBaseUrlOverride.getBaseUrl().trimEnd('/')
        return url.startsWith("$base/v1/")
    }

    private companion object {
        const val KEY_UID = "cached_uid"
        const val PARAM_USER_ID = "userid"
        const val ANONYMOUS_UID = "0"
    }
}
