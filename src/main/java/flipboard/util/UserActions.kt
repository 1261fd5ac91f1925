package flipboard.util

import android.content.Context
import flipboard.activities.BaseActivity
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedSectionLink
import flipboard.model.UserState
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** What the user can do about another user from that user's feed: open, mute, report. */
object UserActions {

    /** Opens the feed [link] leads to (a profile). */
    @JvmStatic
    fun openSectionLink(context: Context, link: FeedSectionLink) {
        SectionLauncher.createFromFeedLink(link).open(context, "layout")
    }

    /** Mutes the author of [section], or unmutes them when they are muted. */
    @JvmStatic
    fun toggleMute(section: Section, activity: BaseActivity) {
        val author = UserState.MutedAuthor()
        author.authorID = section.userId
        author.authorUsername = section.meta.authorUsername
        author.authorDisplayName = section.meta.authorDisplayName ?: section.title
        author.serviceName = section.service
        val user = FlipboardManager.instance.user
        if (section.isMuted) {
            user.unmuteAuthors(listOf(author))
        } else {
            user.muteAuthors(listOf(author))
        }
        section.refilterItems()
    }

    /** Reporting a user to the server. */
    object Reporting {

        /** Asks whether to report the user [userId] of [section]; reporting also mutes them. */
        @JvmStatic
        fun reportUser(activity: BaseActivity, userId: String, username: String?, section: Section) {
            SocialActions.ReportHelper.showReportUserDialog(activity, userId, username, section)
        }
    }
}
