package flipboard.gui.section

import android.view.View
import ads.ActionSheet
import ads.ActionSheetItem
import com.flipboard.data.models.ValidSectionLink
import com.google.android.material.snackbar.Snackbar
import flipboard.activities.BaseActivity
import flipboard.model.BoardsResponse
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.gui.section.item.PinChange
import flipboard.gui.section.item.pinChanges
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.UserSession2
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import res.StringRes
import rx.NoOpObserver

// The row and menu callbacks of the item sheets in SectionActions.

/**
 * A section row of the show-less sheet: a selected row puts the section in the set unfollowed on
 * Done.
 */
class SectionSetToggle(private val sections: MutableSet<Section>, private val section: Section) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        if (selected) sections.add(section) else sections.remove(section)
    }
}

/**
 * A related-topic row of the show-less sheet: a selected row puts the topic in [topics] (the
 * topics to see less of).
 */
class RelatedTopicSelect(private val topics: MutableSet<FeedSectionLink>, private val topic: FeedSectionLink) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        if (selected) topics.add(topic) else topics.remove(topic)
    }
}

/**
 * The mute button of a related-topic row: a muted topic goes in [topics] (the topics taken off the
 * user's board).
 */
class RelatedTopicUnselect(private val topics: MutableSet<FeedSectionLink>, private val topic: FeedSectionLink) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        if (muted) topics.add(topic) else topics.remove(topic)
    }
}

/**
 * The domain entry of the mute choices, when choices apply at once: mutes the domain.
 */
class DomainMuteCallback(private val onMute: (Boolean, Boolean) -> Unit) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = onMute(true, false)
}

/**
 * The author entry of the mute choices, when choices apply at once: mutes the author.
 */
class AuthorMuteCallback(private val onMute: (Boolean, Boolean) -> Unit) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = onMute(false, true)
}

/**
 * The domain row of the mute choices, applied on Done: reports whether the domain is to be muted.
 */
class DomainMuteToggle(private val onMute: (Boolean, Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) = onMute(selected, false)
}

/**
 * The author row of the mute choices, applied on Done: reports whether the author is to be muted.
 */
class AuthorMuteToggle(private val onMute: (Boolean, Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) = onMute(false, selected)
}

/**
 * A topic of the off-topic picker: each tap adds the topic to the picked ones or takes it out.
 */
class TopicSelectionToggle(
    private val activity: BaseActivity,
    private val selectedTopics: MutableSet<SectionActions.RelatedTopic>,
    private val topic: SectionActions.RelatedTopic,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) {
        if (!selectedTopics.add(topic)) {
            selectedTopics.remove(topic)
        }
    }
}

/**
 * Pins an item to the top of a magazine, or unpins it; the item changes once the server agreed.
 */
class PinAction(private val item: FeedItem, private val section: Section, private val activity: BaseActivity) : UserSession2.UserCallback {
    override fun onSuccess() {
        item.pinned = !item.pinned
        pinChanges.emit(PinChange(section, item.id, item.pinned))
    }

    override fun onFailure() {
        activity.runOnUiThread { activity.messageHelper.showError(activity.getString(StringRes.error_generic)) }
    }
}

/**
 * The user's boards arrived: keeps the version and id of the board the item's reason names, and
 * adds a row per section link of the reason. A section of that board can be picked to be taken
 * off it; any other section can be picked to be unfollowed.
 */
class BoardsLoadedHandler(
    private val actionSheet: ActionSheet,
    private val boardVersion: Ref.IntRef,
    private val matchedBoardId: Ref.ObjectRef<String?>,
    private val displayedSectionLinks: List<FeedSectionLink>,
    private val primarySectionLink: FeedSectionLink,
    private val activity: BaseActivity,
    private val followedSections: MutableSet<Section>,
    private val selectedSubsections: MutableSet<FeedSectionLink>,
) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val board = response.results.firstOrNull {
            Section.sameRemoteId(it.remoteid, primarySectionLink.remoteid) || it.boardId == primarySectionLink.remoteid
        }
        if (board != null) {
            boardVersion.element = board.version
            matchedBoardId.element = board.boardId
        }
        val boardSections = board?.sections.orEmpty()
        for (link in displayedSectionLinks) {
            if (boardSections.any { Section.sameRemoteId(it.remoteid, link.remoteid) }) {
                val row = SectionActions.inflateTopicRow(
                    activity, actionSheet, link.title, StringRes.unfollow, StringRes.unfollowed, false,
                    RelatedTopicSelect(selectedSubsections, link), null
                )
                actionSheet.addCustomView(row)
            } else {
                SectionActions.addSectionLinkRow(activity, actionSheet, followedSections, link)
            }
        }
    }
}

/**
 * The board of the section arrived: keeps its id and version, so topics can be muted on it, and
 * adds the section, topic and mute rows.
 */
class SectionResponseHandler(
    private val actionSheet: ActionSheet,
    private val matchedBoardId: Ref.ObjectRef<String?>,
    private val section: Section,
    private val boardVersion: Ref.IntRef,
    private val displayedSectionLinks: List<FeedSectionLink>,
    private val activity: BaseActivity,
    private val feedItem: FeedItem,
    private val selectedTopics: MutableSet<FeedSectionLink>,
    private val topicsToMute: MutableSet<FeedSectionLink>,
    private val followedSections: MutableSet<Section>,
    private val isMuteDomain: Ref.BooleanRef,
    private val isMuteAuthor: Ref.BooleanRef,
) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val board = response.results.firstOrNull()
        if (board != null) {
            matchedBoardId.element = board.boardId ?: section.boardId
            boardVersion.element = board.version
        }
        SectionActions.addSectionAndMuteOptions(
            displayedSectionLinks, activity, actionSheet, feedItem, selectedTopics, topicsToMute,
            followedSections, isMuteDomain, isMuteAuthor, board != null
        )
    }
}

/**
 * Asks to confirm a report of the item for [reason], and logs the answer.
 */
private fun confirmReport(activity: BaseActivity, item: FeedItem, section: Section, navFrom: String, reason: String, filter: UsageEvent.Filter?) {
    SectionActions.showLikeButtons(activity, item, section, navFrom, reason, reason, filter = filter)
}

class CopyrightInfringeAction(
    private val item: FeedItem, private val section: Section, private val navFrom: String,
    private val filter: UsageEvent.Filter?, private val activity: BaseActivity,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = confirmReport(activity, item, section, navFrom, "copyright", filter)
}

class TrademarkInfringeAction(
    private val item: FeedItem, private val section: Section, private val navFrom: String,
    private val filter: UsageEvent.Filter?, private val activity: BaseActivity,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = confirmReport(activity, item, section, navFrom, "trademark", filter)
}

class InappropriateReportAction(
    private val activity: BaseActivity, private val item: FeedItem, private val section: Section,
    private val navFrom: String, private val filter: UsageEvent.Filter?,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = confirmReport(activity, item, section, navFrom, "inappropriate", filter)
}

class SpamReportAction(
    private val activity: BaseActivity, private val item: FeedItem, private val section: Section,
    private val navFrom: String, private val filter: UsageEvent.Filter?,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = confirmReport(activity, item, section, navFrom, "spam", filter)
}

class HatefulReportAction(
    private val activity: BaseActivity, private val item: FeedItem, private val section: Section,
    private val navFrom: String, private val filter: UsageEvent.Filter?,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = confirmReport(activity, item, section, navFrom, "hateful", filter)
}

class MisleadingReportAction(
    private val activity: BaseActivity, private val item: FeedItem, private val section: Section,
    private val navFrom: String, private val filter: UsageEvent.Filter?,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = confirmReport(activity, item, section, navFrom, "misleading", filter)
}

/**
 * Intellectual property: opens the choice between a copyright and a trademark report.
 */
class IntellectualPropertyReportAction(
    private val activity: BaseActivity, private val item: FeedItem, private val section: Section,
    private val navFrom: String, private val filter: UsageEvent.Filter?,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) = SectionActions.showMuteDialog(activity, item, section, navFrom, filter)
}

/**
 * Reports the item as paywalled, logs it and tells the screens showing it.
 */
class PaywallReportAction(
    private val item: FeedItem, private val section: Section, private val navFrom: String,
    private val filter: UsageEvent.Filter?,
) : (ActionSheetItem) -> Unit {
    override fun invoke(choice: ActionSheetItem) {
        FlipboardManager.instance.apiClient.service
            .flagItem(item.socialActivityId, null, item.sourceURL, "paywall")
            .subscribeOn(Schedulers.io())
            .subscribe(NoOpObserver())
        SectionActions.logItemEvent(item, section, true, "paywall", navFrom, filter)
        FlipboardManager.instance.user.feedbackEvents.emit(
            UserSession2.ItemFeedbackEvent(UserSession2.FeedbackReason.REPORT_PAYWALL, item)
        )
    }
}

/**
 * A link in the "why this" text: opens the linked section.
 */
class ReasonLinkClickHandler(private val activity: BaseActivity, private val navFrom: String) : (ValidSectionLink) -> Unit {
    override fun invoke(link: ValidSectionLink) {
        SectionLauncher.createFromValidLink(link).launch(activity, navFrom)
    }
}

/**
 * Shows a short note in [contentView] when the user has reported an item, asked to see less of it
 * or muted it.
 */
class FeedbackEventConsumer(
    private val contentView: View,
    private val activity: BaseActivity,
    private val user: UserSession2,
) : Consumer<UserSession2.ItemFeedbackEvent> {
    override fun accept(event: UserSession2.ItemFeedbackEvent) {
        val message = when (event.type) {
            UserSession2.FeedbackReason.FLAGGED_ITEM,
            UserSession2.FeedbackReason.OFF_TOPIC,
            UserSession2.FeedbackReason.REPORT_PAYWALL -> resources.StringRes.user_reported_message
            UserSession2.FeedbackReason.DISINTEREST -> StringRes.seeing_less
            UserSession2.FeedbackReason.MUTED_ITEM -> StringRes.muted
            else -> return
        }
        Snackbar.make(contentView, activity.getString(message), Snackbar.LENGTH_SHORT).show()
    }
}
