package app.mastodon.connect

/** The key the view-model factory knows the Mastodon connect view model by. */
object MastodonConnectViewModelKey {
    @JvmStatic
    fun provide(): String = "com.flipboard.external.mastodon.MastodonConnectViewModel"
}
