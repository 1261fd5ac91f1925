package flipboard.gui.section

import app.settings.FlipboardSettingsFragment
import com.flipboard.commentary.CommentaryComposeBottomSheet
import commentary.ui.CommentDisplayType
import commentary.ui.CommentItem
import commentary.ui.ContextItem
import flipboard.activities.CommentsActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.util.SocialActions

/**
 * Runs the core actions on an item (like, comment, flip, share, boost, the item menu) for the
 * screen and section an [ActionContext] names. Actions that need a section do nothing without
 * one.
 */
object CoreActionHandler {

    /**
     * Builds the handler a core actions bar calls with the tapped button and whether it was a long
     * press. The targets are read only when a button is used. A long press on like or flip opens
     * the commentary sheet on the item's likes or flips.
     */
    fun create(
        context: () -> ActionContext,
        flipTarget: () -> FlipTarget,
        commentTarget: () -> CommentTarget,
        likeTarget: () -> LikeTarget,
        shareTarget: () -> ShareTarget,
        shareUrlTarget: () -> ShareUrlTarget,
    ): (CoreActionKind, Boolean) -> Unit = { kind, isLongPressed ->
        when (kind) {
            CoreActionKind.LIKE -> if (isLongPressed) showCommentary(context(), commentTarget().item, CommentDisplayType.LIKES) else like(context(), likeTarget())
            CoreActionKind.COMMENT -> openComments(context(), commentTarget())
            CoreActionKind.FLIP -> if (isLongPressed) showCommentary(context(), commentTarget().item, CommentDisplayType.FLIPS) else flip(context(), flipTarget())
            CoreActionKind.SHARE -> share(context(), shareTarget())
            CoreActionKind.MASTODON_BOOST -> boost(context(), BoostTarget(shareTarget().item))
        }
    }

    /**
     * Likes the item, or takes the like back when it is liked. With a view the like goes through
     * the toggle that anchors the follow-author prompt on it.
     */
    fun like(context: ActionContext, target: LikeTarget) {
        val section = context.section ?: return
        val view = target.view
        if (view != null) {
            SocialActions.toggleLike(context.activity, section, target.item, context.navFrom, view, false, context.filter)
        } else {
            SocialActions.likeContentItem(target.item, context.activity, section, context.navFrom)
        }
    }

    /**
     * Tells a user who cannot like (a reader without an account) to log in.
     */
    fun showLikeUnavailable(context: ActionContext, target: LikeTarget) {
        if (FlipboardManager.instance.user.isReadOnly()) {
            SocialActions.promptLogin(context.activity)
        }
    }

    /**
     * Opens the comments of the item in the commentary sheet; with the legacy comments setting on,
     * in the comments screen, on its comments or ready to write one.
     */
    fun openComments(context: ActionContext, target: CommentTarget) {
        val section = context.section ?: return
        if (!FlipboardSettingsFragment.isLegacyCommentsSheet) {
            showCommentary(context, target.item, CommentDisplayType.COMMENTS)
            return
        }
        val intent = CommentsActivity.createIntent(
            context.activity, section, target.item, context.navFrom, !target.showComments, context.filter
        )
        context.activity.startActivity(intent)
    }

    /**
     * Opens the commentary sheet of the item on its comments, likes or flips.
     */
    fun showCommentary(context: ActionContext, feedItem: FeedItem, displayType: CommentDisplayType) {
        val item = feedItem.primaryItem
        val contextItem = ContextItem(
            headline = item.availableImage?.largestAvailableUrl, subheadline = item.strippedTitle, body = item.sourceDomain,
            status = item.plainText.takeIf { item.isStatus }, isStatus = item.isStatus
        )
        val commentItem = CommentItem(item.socialActivityId ?: return, item.service ?: "flipboard", item.canReply, contextItem)
        CommentaryComposeBottomSheet.newInstance(commentItem, false, context.navFrom, displayType)
            .show(context.activity.supportFragmentManager, "commentary")
    }

    /**
     * Flips the item, or a page shown in place of it, into a magazine.
     */
    fun flip(context: ActionContext, target: FlipTarget) {
        val item: FeedItem = when (target) {
            is FlipTarget.Item -> target.item
            is FlipTarget.Url -> FeedItem().apply { sourceURL = target.url }
            is SocialTarget.Item -> target.item
        }
        SocialActions.shareItem(
            context.activity, target.view, context.section, item, context.navFrom, context.navFrom,
            filter = context.filter
        )
    }

    /**
     * Opens the share sheet for the item, or for its link alone.
     */
    fun share(context: ActionContext, target: ShareTarget) {
        when (target) {
            is ShareTarget.Item -> SocialActions.showShareSheet(
                context.activity, target.item, context.section, context.navFrom, context.filter
            )
            is ShareUrlTarget -> {
                val url = target.item.primaryItem.sourceURL ?: return
                SocialActions.shareUrl(context.activity, url, context.section, context.navFrom)
            }
        }
    }

    /**
     * Boosts the item on its own service (Mastodon), through the service's share action.
     */
    fun boost(context: ActionContext, target: BoostTarget) {
        val section = context.section ?: return
        SocialActions.showShareChooser(context.activity, section, target.item, context.navFrom)
    }

    /**
     * Opens the overflow sheet of the item.
     */
    fun showMenu(context: ActionContext, target: MenuTarget) {
        val section = context.section ?: return
        val item = target.item
        SectionActions.showOverflowMenu(
            context.activity, target.view, item, section, null, null, 0,
            true, true, true, item.isLiked, context.fromLayoutOverflow, context.filter
        )
    }

    /**
     * Opens the topic section of the item.
     */
    fun openTopic(context: ActionContext, args: TopicAction.Args) {
        val topicLink = args.item.topicSectionLink ?: return
        SectionLauncher.createFromFeedLink(topicLink).launch(context.activity, args.navContext ?: context.navFrom)
    }
}
