package flipboard.gui.board

import android.app.Activity
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.gui.section.SectionLauncher
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/**
 * The actions a board (a followed topic, a user's or private section) offers from its menu.
 */
object BoardActions {

    /**
     * The board's action list: personalize (for a followed, personalizable board), then follow or
     * unfollow.
     */
    @JvmStatic
    fun show(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        val user = FlipboardManager.instance.user
        val following = section.isFollowedBy(user)
        val actions = ArrayList<Pair<Int, () -> Unit>>()
        if (following && section.isPersonalizable && !user.isLoggedOut) {
            actions += R.string.personalize to {
                BoardPersonalizer.show(activity, section, method, navFrom) { changed ->
                    BoardPersonalizer.applyResult(activity, section, navFrom, changed)
                }
            }
        }
        if (following) {
            actions += R.string.unfollow to {
                user.unfollowSection(section, false, navFrom, section.adMetricValues?.unfollow, null, method.name)
                Unit
            }
        } else if (section.isFollowable(user)) {
            actions += R.string.follow to {
                user.followSectionAsync(section, true, true, navFrom, section.adMetricValues?.follow, null, method.name, null)
            }
        }
        if (actions.isEmpty()) {
            return
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(section.title)
            .setItems(actions.map { activity.getString(it.first) }.toTypedArray()) { _, which -> actions[which].second() }
            .show()
    }

    /**
     * Asks first (with the given title and message) and opens the personalize picker only when
     * the user agrees.
     */
    @JvmStatic
    fun showPersonalize(
        activity: Activity,
        section: Section,
        method: UsageEvent.MethodEventData,
        navFrom: String,
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        onResult: (changed: Boolean) -> Unit
    ) {
        MaterialAlertDialogBuilder(activity)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setNegativeButton(R.string.dialog_not_now, null)
            .setPositiveButton(R.string.personalize) { _, _ -> BoardPersonalizer.show(activity, section, method, navFrom, onResult) }
            .show()
    }

    /**
     * Opens the topic the section is built on (the section itself when it has no root topic).
     */
    @JvmStatic
    fun openRemoteTopic(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        SectionLauncher.createFromSectionId(section.meta.rootTopic ?: section.remoteId).open(activity, navFrom)
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, method.name)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }
}
