package uj

import ads.SignInHelper

/** What an account authorization ([YouTubeAuth]) reports back. */
interface AuthCallback {
    /** The user authorized the app: the provider, its tokens and the account's id. */
    fun onTokenReceived(provider: String, accessToken: String, refreshToken: String?, id: String?)

    /** Signing in with [fail] could not start. */
    fun onAuthError(fail: SignInHelper.SignInMethod)

    /** The authorization ended without a token. */
    fun onAuthFailed(providerName: String, errorMessage: String, rawError: String?)
}
