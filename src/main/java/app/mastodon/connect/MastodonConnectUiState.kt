/*
 * Connect screen state. Every field has a default except currentScreen.
 */
package app.mastodon.connect

data class MastodonConnectUiState(
    val isLoading: Boolean = false,
    val currentScreen: ConnectScreen,
    val userName: String? = null,
    val error: UsageTracker = UsageTracker.NONE
)
