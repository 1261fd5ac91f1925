/*
 * Names the three steps that the connect UI state's currentScreen can point to.
 */
package app.mastodon.connect

enum class ConnectScreen {
    ACCOUNT_CONFIRMATION,
    SIGN_UP_INFORMATION,
    ENTER_INSTANCE
}
