/*
 * Asks the user, in a dialog, to join a community section's group. Confirming sends the join
 * request on an IO thread, then handles the answer on the main thread. The section is marked as a
 * member only when the answer reports success. An error is logged as a warning with the section id
 * and navFrom, and membership stays unchanged.
 */
package community

import android.app.Activity
import app.util.subscribeOnIo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.app.R
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/** Prompts for community groups, whose members alone may take part. */
object CommunityPrompts {
    /** Asks a non-member to join [section]'s group; joining makes the user a member. */
    @JvmStatic
    fun showJoinPrompt(activity: Activity, section: Section, navFrom: String?) {
        // Cancel has no listener, so it only closes the dialog. An answer with success false
        // changes nothing and logs nothing.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.community_join_title)
            .setMessage(R.string.community_join_message)
            .setNegativeButton(R.string.cancel_button, null)
            .setPositiveButton(R.string.community_join_button) { _, _ ->
                FlipboardManager.instance.flapClient.api.joinCommunity(section.remoteId)
                    .subscribeOnIo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.success) section.meta.isMember = true
                    }, { FlipboardManager.instance.log.warning("joining %s from %s failed: %s", section.remoteId, navFrom, it.message) })
            }
            .show()
    }
}
