package mastodonconnect

import app.mastodon.connect.MastodonConnectFragment

/** Member injection of [MastodonConnectFragment] by the fragment component. */
interface MastodonConnectHooks {
    fun injectMastodonConnect(instance: MastodonConnectFragment)
}
