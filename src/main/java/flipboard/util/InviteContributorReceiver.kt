/*
 * Receives the broadcast that createIntent builds. The share chooser sends it once the user picks
 * an app for a contributor invite, and the receiver logs that choice as a share through
 * BoardDialogs.logInviteContributor. The remote id, invite link, details and nav source travel as
 * extras. The chooser adds the picked app's component.
 */
package flipboard.util

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import flipboard.gui.board.BoardDialogs
import flipboard.toolbox.usage.UsageEvent

/** Told by the share chooser which app the user sent a contributor invite with; reports the invite. */
class InviteContributorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a remote id or an invite link, the broadcast is ignored and nothing is logged.
        val remoteId = intent.getStringExtra(EXTRA_REMOTE_ID) ?: return
        val link = intent.getStringExtra(EXTRA_INVITE_LINK) ?: return
        // From API 33 the typed getParcelableExtra is used; earlier releases only offer the
        // deprecated untyped form.
        val chosen = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)
        }
        // Details given to createIntent take priority; otherwise the chosen app's package name is
        // logged, and either may be null.
        val details = intent.getStringExtra(EXTRA_DETAILS) ?: chosen?.packageName
        BoardDialogs.logInviteContributor(UsageEvent.EventAction.share, remoteId, details, link, intent.getStringExtra(EXTRA_NAV_FROM) ?: "")
    }

    companion object {
        private const val EXTRA_REMOTE_ID = "remote_id"
        private const val EXTRA_DETAILS = "details"
        private const val EXTRA_INVITE_LINK = "invite_link"
        private const val EXTRA_NAV_FROM = "nav_from"

        /** The broadcast the chooser sends after the user picked an app for the invite to [remoteId]. */
        @JvmStatic
        fun createIntent(context: Context, remoteId: String, details: String?, inviteLink: String, navFrom: String): Intent =
            Intent(context, InviteContributorReceiver::class.java)
                .putExtra(EXTRA_REMOTE_ID, remoteId)
                .putExtra(EXTRA_DETAILS, details)
                .putExtra(EXTRA_INVITE_LINK, inviteLink)
                .putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
