package ads

import android.app.Activity
import android.content.DialogInterface
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import flipboard.activities.EduFullScreenActivity
import flipboard.app.R
import flipboard.model.FeedSectionLink
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsType
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Shows the app's user communications (tips, dialogs, tutorials, prompts; see [UserCommsItems])
 * and keeps track of which ones the user has dealt with.
 */
class CommentsLauncher private constructor() {

    companion object {
        private const val KEY_DONE = "user_comms_done"

        /** Whether the user has closed or acted on the communication [userCommId]. */
        private fun isDone(userCommId: String): Boolean =
            GlobalPrefs.getGlobalSharedPrefs().getStringSet(KEY_DONE, emptySet())!!.contains(userCommId)

        /** Records that the user closed the communication [userCommId], so it is not shown again. */
        fun markDismissed(userCommId: String) {
            if (userCommId.isEmpty()) return
            val prefs = GlobalPrefs.getGlobalSharedPrefs()
            val done = HashSet(prefs.getStringSet(KEY_DONE, emptySet())!!)
            if (done.add(userCommId)) prefs.edit().putStringSet(KEY_DONE, done).apply()
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
                .set(UsageEvent.CommonEventData.item_type, userCommId)
                .submit()
        }

        /**
         * Runs the main action of the communication [userCommId], shown on [activity] (whose
         * screen is [screenName]): a sequence goes on to the next communication, when that one is
         * a full-screen tutorial. The communication then counts as done and its screen closes.
         */
        fun handleAction(userCommId: String, activity: Activity, screenName: String) {
            val items = UserCommsItems.buildItems(activity)
            val action = items[userCommId]?.action
            UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.user_comm)
                .set(UsageEvent.CommonEventData.item_type, userCommId)
                .set(UsageEvent.CommonEventData.nav_from, screenName)
                .submit()
            markDismissed(userCommId)
            if (action?.type == UserCommsActionType.SEQUENCE) {
                val nextId = action.value
                val next = nextId?.let { items[it] }
                if (nextId != null && next?.type == UserCommsType.EDU && !isDone(nextId)) {
                    EduFullScreenActivity.start(
                        activity, nextId, next.pages, UserCommsItems.getPageResIds(nextId),
                        next.body ?: "", true
                    )
                }
            }
            activity.finish()
        }

        /**
         * Offers, in a snackbar on [view], to follow the author [authorLink] of an item the user
         * just liked.
         */
        fun showFollowPrompt(activity: Activity, view: View, authorLink: FeedSectionLink) {
            val user = FlipboardManager.instance.user
            Snackbar.make(view, activity.getString(R.string.follow_author_prompt, authorLink.title), Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.follow_button)) {
                    user.followSectionAsync(Section(authorLink), true, true, "snackbar", null, null, null) {
                        Snackbar.make(view, activity.getString(R.string.author_followed_message, authorLink.title), Snackbar.LENGTH_SHORT).show()
                    }
                }
                .show()
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm)
                .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.direct_response)
                .submit()
        }

        /**
         * Warns that a comment may break the community guidelines. [onResult] gets the warning and
         * the button pressed: [DialogInterface.BUTTON_POSITIVE] to edit the comment,
         * [DialogInterface.BUTTON_NEGATIVE] to post it anyway, or null when the warning is closed.
         */
        fun showToxicCommentWarning(activity: Activity, onResult: (String?, Int?) -> Unit) {
            val message = activity.getString(R.string.toxic_comment_message, ConfigSettingStore.getConfig().CommunityGuidelinesURLString)
            var answered = false
            val dialog = MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.toxic_comment_title)
                .setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.toxic_comment_dismiss) { _, which -> answered = true; onResult(message, which) }
                .setNegativeButton(R.string.toxic_comment_confirm) { _, which -> answered = true; onResult(message, which) }
                .setOnDismissListener { if (!answered) onResult(message, null) }
                .show()
            (dialog.findViewById<View>(android.R.id.message) as? TextView)?.movementMethod = LinkMovementMethod.getInstance()
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm)
                .set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.toxic_warning_dialog)
                .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.dialog)
                .submit()
        }
    }
}
