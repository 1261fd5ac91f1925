package uj

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Authorizes the app to act on the user's video account through the device's account manager:
 * the user picks a Google account, then grants the provider's scope, and the callback gets the
 * access token.
 */
class YouTubeAuth(
    private val activity: Activity,
    private val provider: Provider,
    private val requestCode: Int,
    private val callback: AuthCallback
) {
    /** The providers this can authorize, with their OAuth scope. */
    enum class Provider(val scope: String) {
        YouTube("oauth2:https://www.googleapis.com/auth/youtube")
    }

    /** Asks the user to pick the account to authorize. */
    fun start(activity: Activity) {
        val intent = AccountManager.newChooseAccountIntent(null, null, arrayOf(ACCOUNT_TYPE), null, null, null, null)
        activity.startActivityForResult(intent, requestCode)
    }

    /** Takes the picked account from the chooser and asks for its token. */
    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != this.requestCode) return
        val accountName = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        if (resultCode != Activity.RESULT_OK || accountName == null) {
            callback.onAuthFailed(provider.name, "No account was chosen", null)
            return
        }
        val account = android.accounts.Account(accountName, data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE) ?: ACCOUNT_TYPE)
        AccountManager.get(activity).getAuthToken(account, provider.scope, Bundle(), activity, { future ->
            try {
                val token = future.result.getString(AccountManager.KEY_AUTHTOKEN)
                if (token != null) {
                    callback.onTokenReceived(provider.name, token, null, accountName)
                } else {
                    callback.onAuthFailed(provider.name, "No token was granted", null)
                }
            } catch (e: Exception) {
                callback.onAuthFailed(provider.name, e.message ?: e.toString(), e.toString())
            }
        }, null)
    }

    private companion object {
        const val ACCOUNT_TYPE = "com.google"
    }
}
