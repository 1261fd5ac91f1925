/*
 * Renders a status-style feed item as a Compose view hosted inside the classic View hierarchy.
 * bindItem copies data out of a FeedItem into Compose state fields. Content reads that state to
 * lay out an optional flip attribution header, an image and caption, the author row, other users'
 * comments and a core actions bar. isNGL chooses between a layout with fixed heights and one that
 * measures the author and caption blocks before sizing the image. bindItem must run before the
 * view is attached or any callback fires, because item and section are lateinit.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import badges.PinnedBadge
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import converters.CommentaryConverter.toCommentary
import core.R
import ads.activity
import flipboard.gui.section.ActionContext
import flipboard.gui.section.CommentTarget
import flipboard.gui.section.CoreActionKind as CoreAction
import flipboard.gui.section.CoreActionHandler
import flipboard.gui.section.CoreActionStates
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.FlipTarget
import flipboard.gui.section.LikeTarget
import flipboard.gui.section.MenuTarget
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.ShareTarget
import flipboard.gui.section.ShareUrlTarget
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.SocialActions
import images.NetworkImage as RemoteImage
import mentions.Mention
import mentions.MentionText
import mentions.authorLink
import mentions.magazineLink
import mentions.TextWithMentions
import text.AutoSizeText
import app.ui.typography.TextStyles
import theme.AppTheme
import app.time.DateFormatter

/**
 * Implements ItemView. bindItem is where the item and section arrive; setContainerWidth only
 * stores a value that Content reads on its next composition.
 */
class StatusItemComposeView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr), ItemView {

    /**
     * Reading item or section before a successful bindItem throws
     * UninitializedPropertyAccessException. This includes the action lambdas and
     * onAttachedToWindow.
     */
    private lateinit var item: FeedItem
    private lateinit var section: Section
    /**
     * Holds the attach listener from the latest bind, so a rebind can unregister the commentary
     * observer from the previously bound item.
     */
    private var commentaryListener: View.OnAttachStateChangeListener? = null
    /**
     * When true, Content uses renderContentNGL with fixed heights; otherwise it uses the measuring
     * renderContentFlipping layout.
     */
    var isNGL: Boolean = false

    // Applied as top padding of the content
    private var containerWidth: Int = 0

    /**
     * These fields are backed by mutableStateOf, so a write from bindItem or from the pinned
     * subscription triggers recomposition of Content.
     */
    private var captionItem: Commentary? by mutableStateOf(null)
    private var flipAttribution: Commentary? by mutableStateOf(null)
    private var image: Image? by mutableStateOf(null)
    private var authorAvatarUrl: String? by mutableStateOf(null)
    private var authorDisplayName: String by mutableStateOf("")
    private var authorPostDate: String by mutableStateOf("")
    private var pinned: Boolean by mutableStateOf(false)
    private var comments: List<Commentary> by mutableStateOf(emptyList())
    /**
     * One CoreActionStates instance per view; bindItem and updateCoreActionCounts change its
     * fields in place rather than assigning a new object.
     */
    private var coreActionStates: CoreActionStates by mutableStateOf(CoreActionStates())

    /**
     * Each target is passed as a lambda, so the lateinit item and section are read only when a
     * lambda runs, not when the view is constructed.
     */
    private val coreActionHandler: (CoreAction, Boolean) -> Unit = CoreActionHandler.create(
        { ActionContext(activity, section, "layout") },
        { FlipTarget.Item(item, this) },
        { CommentTarget.Item(item, showComments = true) },
        { LikeTarget.Item(item, this, item.topicName) },
        { ShareTarget.Item(item) },
        { ShareUrlTarget(item) }
    )

    @Composable
    private fun renderAuthorSection(
        authorCommentary: Commentary?,
        user: String?,
        emailAddress: String?,
        avatarUrl: String?,
        mutable: Boolean
    ) {
        // A fixed 24.dp gap separates the author row from the content above it.
        Spacer(Modifier.height(24.dp))
        // The current user's uid is read on every recomposition of this section and passed to
        // StatusAuthor with the author data.
        val uid = FlipboardManager.instance.user.uid
        StatusAuthor(
            authorCommentary,
            uid,
            user,
            emailAddress,
            avatarUrl,
            mutable,
            { startReportIssue(it) },
            {
                SocialActions.muteAuthor(it.authorUsername, it.userId, it.authorDisplayName, it.service)
            },
            {
                SocialActions.followAuthor(it.userId, this)
            },
            {
                SocialActions.openAuthorProfile(it.service, it.userId, it.authorDisplayName)
            },
            {
                CoreActionHandler.showMenu(
                    ActionContext(activity, section, "layout"),
                    MenuTarget.Item(item, this)
                )
            }
        )
    }

    /**
     * textColor is used here as the caption's maximum height. AutoSizeText falls back to 400.dp
     * when it is null, while TextWithMentions receives it as is.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun renderCaptionSection(
        captionItem: Commentary,
        textColor: Dp?,
        isMagazine: Boolean,
        isDeemphasize: Boolean
    ) {
        val text = captionItem.text ?: ""
        // Keyed on captionItem, so mention parsing reruns only when a different Commentary is
        // passed in.
        val processText = remember(captionItem) { MentionText.from(captionItem) }
        val hasMagazineLinks = processText.mentions.isNotEmpty()

        // A de-emphasized caption is capped at 4 lines; otherwise the cap is 12.
        val maxLines = if (isDeemphasize) 4 else 12
        val onCaptionClick = { openComments() }

        // If the text has no mentions, AutoSizeText is used. If it has mentions, TextWithMentions
        // renders them as clickable chips. Empty text renders nothing. Tap and long-press both
        // open comments.
        if (text.isNotEmpty() && !hasMagazineLinks) {
            AutoSizeText(
                text,
                20.sp,
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = textColor ?: 400.dp)
                    .padding(horizontal = 32.dp),
                textColor,
                colorResource(R.color.status_text),
                TextStyles.Status.headline,
                if (isMagazine) 32.sp else 52.sp,
                maxLines,
                lineSpacingMultiplier = 1.45f,
                onClick = onCaptionClick,
                onLongClick = { openComments() }
            )
        } else if (text.isNotEmpty()) {
            TextWithMentions(
                processText,
                Modifier
                    .fillMaxWidth()
                    .combinedClickable(onClick = onCaptionClick, onLongClick = { openComments() })
                    .padding(horizontal = 32.dp),
                TextStyles.Status.caption,
                colorResource(R.color.status_text),
                textColor,
                maxLines,
                lineHeight = TextStyles.Status.caption.fontSize * 1.45f,
                onMentionSelected = { selectedMention -> openMention(captionItem, selectedMention) },
                avatarSize = 20.dp,
                background = colorResource(R.color.status_mention),
                chipTextStyle = TextStyles.Status.mention,
                enabled = true
            )
        }
    }

    /**
     * contentRatio is the caller's ColumnScope, used only to give this column weight(1f). maxLines
     * carries the image URL, which RemoteImage loads.
     */
    @Composable
    private fun renderContentFlipping(
        contentRatio: ColumnScope,
        captionItem: Commentary?,
        maxLines: String?,
        isMagazine: Boolean,
        isShowFeed: Boolean,
        user: String?,
        emailAddress: String?,
        avatarUrl: String?,
        mutable: Boolean
    ) {
        val density = LocalDensity.current
        // Both heights start at zero and are filled in by onGloballyPositioned after layout. Each
        // measurement causes another recomposition pass.
        var authorHeightDp by remember { mutableStateOf(0.dp) }
        var captionHeightDp by remember { mutableStateOf(0.dp) }
        val hasCaption = captionItem != null && !captionItem.text.isNullOrEmpty()
        // The content fades in once the image (if any) has been laid out
        var contentVisible by remember { mutableStateOf(false) }
        // Alpha animates from 0 to 1 once contentVisible flips. This hides the frames where image
        // and caption are still being sized.
        val contentAlpha by animateFloatAsState(if (contentVisible) 1f else 0f)

        Column(
            with(contentRatio) { Modifier.fillMaxWidth().weight(1f) }.alpha(contentAlpha)
        ) {
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // Worked example: maxHeight 800.dp with a measured author height of 100.dp leaves
                // 700.dp available. That gives a caption cap of 684.dp.
                val availableHeight = maxHeight - authorHeightDp
                val captionMaxHeight = availableHeight - 16.dp
                // The image waits for a measured caption height. An empty caption column still
                // measures 0 + 4.dp, so the image appears even without a caption.
                val showImage = maxLines != null && captionHeightDp > 0.dp
                Column(Modifier.fillMaxWidth()) {
                    // Wait for the author section to be measured before placing image and caption
                    if (authorHeightDp > 0.dp) {
                        if (showImage) {
                            // Continuing the example, a caption measured at 200.dp leaves 684 −
                            // 200 = 484.dp for the image. The Box allows 200.dp to 484.dp.
                            val imageHeight = captionMaxHeight - captionHeightDp
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .heightIn(200.dp, imageHeight)
                            ) {
                                RemoteImage(
                                    maxLines,
                                    captionItem?.text,
                                    Modifier
                                        .fillMaxWidth()
                                        .height(imageHeight),
                                    alignment = Alignment.Center,
                                    contentScale = ContentScale.Crop
                                )
                                if (pinned) {
                                    PinnedBadge(Modifier.padding(16.dp).align(Alignment.TopEnd))
                                }
                            }
                            // Both assignments happen during composition. With no image URL the
                            // content can fade in as soon as the author height is known.
                            contentVisible = true
                        } else if (maxLines == null) {
                            contentVisible = true
                        }
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned { coords ->
                                    captionHeightDp = with(density) { coords.size.height.toDp() } + 4.dp
                                }
                        ) {
                            if (captionItem != null && hasCaption) {
                                // Without an image, the pinned badge moves into the caption area
                                // in place of the 16.dp spacer.
                                if (!showImage && pinned) {
                                    PinnedBadge(Modifier.padding(8.dp))
                                } else {
                                    Spacer(Modifier.height(16.dp))
                                }
                                renderCaptionSection(captionItem, captionMaxHeight, isMagazine, isShowFeed)
                            }
                        }
                    }
                }
            }
            // The author column is composed on every pass, even though it sits below the image and
            // caption, so its height is measured first.
            Column(
                Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { coords ->
                        authorHeightDp = with(density) { coords.size.height.toDp() } + 4.dp
                    }
            ) {
                renderAuthorSection(captionItem, user, emailAddress, avatarUrl, mutable)
            }
        }
    }

    /**
     * section carries the image URL; a null value means no image is shown.
     */
    @Composable
    private fun renderContentNGL(
        captionItem: Commentary?,
        section: String?,
        isMagazine: Boolean,
        isShowFeed: Boolean,
        user: String?,
        emailAddress: String?,
        avatarUrl: String?,
        mutable: Boolean
    ) {
        val hasImage = section != null
        val captionText = captionItem?.text ?: ""
        val hasCaption = !captionItem?.text.isNullOrEmpty()
        val height = 300.dp
        // Worked example: with an image, the caption gets 150.dp and the total is 300 + 150 =
        // 450.dp when a caption exists. Without an image, a 60-character caption gets 380.dp and a
        // 30-character one gets 120.dp.
        val captionHeight = if (hasImage) {
            150.dp
        } else if (captionText.length > 50) {
            380.dp
        } else {
            120.dp
        }
        val totalHeight = if (hasImage && hasCaption) {
            height + captionHeight
        } else if (hasImage) {
            height
        } else {
            captionHeight
        }

        // The column height is fixed from the values above, whatever the content measures.
        Column(Modifier.height(totalHeight)) {
            if (section != null) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(height)
                ) {
                    RemoteImage(
                        section,
                        captionText,
                        Modifier
                            .fillMaxWidth()
                            .height(height),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop
                    )
                    if (pinned) {
                        PinnedBadge(Modifier.padding(16.dp).align(Alignment.TopEnd))
                    }
                }
            }
            if (captionItem != null && !captionItem.text.isNullOrEmpty()) {
                if (section == null && pinned) {
                    PinnedBadge(Modifier.padding(8.dp))
                } else {
                    Spacer(Modifier.height(16.dp))
                }
                renderCaptionSection(captionItem, captionHeight, isMagazine, isShowFeed)
            }
        }
        // The author section is emitted after the fixed-height column, so it takes space outside
        // totalHeight.
        renderAuthorSection(captionItem, user, emailAddress, avatarUrl, mutable)
    }

    @Composable
    override fun Content() {
        AppTheme {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(top = with(LocalDensity.current) { containerWidth.toDp() })
                    .background(colorResource(R.color.status_background))
            ) {
                // Local copies give stable smart casts for the nullable state fields and read each
                // state once per composition.
                val captionItem = captionItem
                val flipAttribution = flipAttribution
                val imageUrl = image?.largestAvailableUrl
                val comments = comments
                // The comments list is suppressed whenever a flip attribution is shown, even if
                // comments exist.
                val showComments = comments.isNotEmpty() && flipAttribution == null
                val hasImage = imageUrl != null

                if (flipAttribution != null) {
                    // Picks the first section link that differs from the one authorLink() returns.
                    // Without such a link the attribution header is omitted.
                    val link = flipAttribution.sectionLinks?.firstOrNull { it != flipAttribution.sectionLinks?.authorLink() }
                    if (link != null) {
                        StatusFlipAttribution(
                            flipAttribution,
                            link,
                            { openComments() },
                            { selectedMention -> openMention(flipAttribution, selectedMention) },
                            { flipAttribution.sectionLinks?.magazineLink()?.let { startReportIssue(it) } },
                            { flipAttribution.sectionLinks?.authorLink()?.let { startReportIssue(it) } }
                        )
                    }
                }

                // The author link is hidden when the feed already is the author's section
                val authorRemoteId = captionItem?.sectionLinks?.authorLink()?.remoteId
                // Worked example: a caption authored by the same remote id as the bound section
                // gives false, and so does a caption with no author link.
                val showAuthorLink =
                    authorRemoteId != null && !Section.sameRemoteId(section.remoteId, authorRemoteId)

                // Arguments are positional, so their order must follow each render function's
                // parameter list. imageUrl lands in section for NGL and in maxLines for the
                // flipping layout.
                if (isNGL) {
                    renderContentNGL(
                        captionItem,
                        imageUrl,
                        showComments,
                        hasImage,
                        authorAvatarUrl,
                        authorDisplayName,
                        authorPostDate,
                        showAuthorLink
                    )
                } else {
                    renderContentFlipping(
                        this,
                        captionItem,
                        imageUrl,
                        showComments,
                        hasImage,
                        authorAvatarUrl,
                        authorDisplayName,
                        authorPostDate,
                        showAuthorLink
                    )
                }

                // Mention taps, mute, follow, profile and "open comments" callbacks mirror those
                // of the author section.
                if (showComments) {
                    val uid = FlipboardManager.instance.user.uid
                    StatusComments(
                        comments,
                        uid,
                        { commentary, selectedMention -> openMention(commentary, selectedMention) },
                        {
                            SocialActions.muteAuthor(
                                it.authorUsername, it.userId, it.authorDisplayName, it.service
                            )
                        },
                        { SocialActions.followAuthor(it.userId, this@StatusItemComposeView) },
                        { SocialActions.openAuthorProfile(it.service, it.userId, it.authorDisplayName) },
                        { openComments() }
                    )
                }
                // Every action button is routed through coreActionHandler, which builds its
                // context and targets from the current item and section.
                CoreActionsBar(coreActionStates, onClickAction = coreActionHandler)
            }
        }
    }

    /**
     * Builds a launcher from the given section link and opens it with the "layout" origin.
     */
    private fun startReportIssue(authorCommentary: ValidSectionLink) {
        val flipItem = SectionLauncher.createFromValidLink(authorCommentary)
        val ctx = context
        flipItem.open(ctx, "layout")
    }

    private fun openMention(commentary: Commentary, selectedMention: Mention) {
        // Finds the section link whose remoteId matches the mention. If there is none, the tap is
        // ignored.
        val link = commentary.sectionLinks?.firstOrNull { it.remoteId == selectedMention.remoteId } ?: return
        SectionLauncher.createFromValidLink(link).open(context, "layout")
    }

    private fun openComments() {
        // Uses the "layout_item" origin, unlike the "layout" origin used for the other actions in
        // this view.
        CoreActionHandler.openComments(
            ActionContext(activity, section, "layout_item"),
            CommentTarget.Item(item, showComments = true)
        )
    }

    /**
     * Called on bind and on every commentary change. Like and flip counts depend on whether the
     * bound section is the user's own profile.
     */
    private fun updateCoreActionCounts(item: FeedItem) {
        val coreActionStates = coreActionStates
        coreActionStates.like.isActive = item.isLiked
        coreActionStates.like.count = item.commentary.likeCount(section.isOwnProfile())
        coreActionStates.comment.count = item.commentary.commentCount()
        coreActionStates.flip.count = item.commentary.shareCount(section.isOwnProfile())
    }

    override fun getItem(): FeedItem = item
    override fun getView(): StatusItemComposeView = this
    override fun isHeaderVisible(): Boolean = false
    /**
     * Always reports the width as accepted; the value becomes Content's top padding.
     */
    override fun setContainerWidth(i: Int): Boolean {
        containerWidth = i
        return true
    }

    override fun bindItem(parentSection: Section?, section: Section?, item: FeedItem?) {
        // section is the section that gets bound. A null item or section leaves the view
        // unbound, so item and section stay uninitialized.
        if (item == null || section == null) {
            return
        }
        // Captured once here; the observer and the comments filter use this user object.
        val user = FlipboardManager.instance.user
        this.item = item
        this.section = section
        // Tagging the view with its item lets code holding only the View recover the bound
        // FeedItem.
        tag = item

        pinned = item.pinned

        // Worked example: for an image item, imageItem is the original of its primary item and the
        // caption comes from the primary item. Otherwise the item's original is paired with the
        // item itself.
        val pair = if (item.isImage) {
            Pair(item.primaryItem.findOriginal(), item.primaryItem)
        } else {
            Pair(item.findOriginal(), item)
        }
        val imageItem = pair.first
        val caption = pair.second

        // A flip attribution exists only when the original differs from the caption source, that
        // is, when the content was flipped from elsewhere.
        flipAttribution = if (imageItem != caption) caption.toCommentary() else null

        // Remote ids of the user's profile sections, used below to decide each commenter's
        // isInFilterList flag.
        val drawerSLs = user.sections.filter { it.isProfile }
        val drawerRemoteIds = drawerSLs.map { it.remoteId }

        // Other users' comments only, one per author, skipping blocked users
        comments = (item.referredByItems ?: emptyList())
            .filter {
                "comment".equals(it.type)
                    && !(it.isAuthor(user))
                    && !(user.isBlockedUser(it.authorSectionLink?.userID))
            }
            .distinctBy { it.authorSectionLink?.userID }
            .map { subjectItem ->
                val isInFilterList = subjectItem.authorSectionLink?.remoteid?.let { remoteID ->
                    !drawerRemoteIds.any { drawerRemoteID ->
                        Section.sameRemoteId(drawerRemoteID, remoteID)
                    }
                } ?: true
                // isInFilterList is true when the commenter's remote id matches none of those
                // profile sections, or when there is no remote id. After mapping, a stable sort
                // moves entries whose canFollow is false to the end, keeping the relative order
                // within each group.
                subjectItem.toCommentary(isInFilterList)
            }
            .sortedWith(compareBy<Commentary>() { it.canFollow == false })

        // Titles are shown only for non-image items.
        captionItem = imageItem.toCommentary(showTitle = !item.isImage)

        // Missing avatar and name fall back to empty strings, so these state fields never hold
        // null.
        authorAvatarUrl = imageItem.authorImage?.getLargestAvailableUrl() ?: ""
        authorDisplayName = imageItem.authorDisplayName ?: ""
        authorPostDate = DateFormatter.format(imageItem.dateCreated, context, false)

        this.image = imageItem.availableImage

        pinned = item.pinned

        val coreActionStates = coreActionStates
        // Liking needs a likeable item and a user that is not read-only. Counts are hidden on the
        // user's own profile.
        coreActionStates.like.isEnabled = item.isLikeable && !FlipboardManager.instance.user.isReadOnly()
        coreActionStates.like.isCountVisible = !section.isOwnProfile()
        coreActionStates.comment.isEnabled = true
        coreActionStates.share.isEnabled = item.canShareLink
        coreActionStates.share.isCountVisible = !section.isOwnProfile()
        coreActionStates.flip.isEnabled = item.canShareUrl()
        updateCoreActionCounts(item)

        // Recomputes counts whenever the item's commentary changes while the view is attached.
        val observer = object : FeedItem.CommentaryChangedObserver {
            override fun onCommentaryChanged(item: FeedItem) {
                updateCoreActionCounts(item)
            }
        }
        // Unregisters the previous listener and runs its detach callback by hand. This removes the
        // old observer from the previously bound item, which the old listener's closure still
        // references.
        commentaryListener?.let { removeOnAttachStateChangeListener(it); it.onViewDetachedFromWindow(this) }
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                item.addObserver(observer)
            }

            override fun onViewDetachedFromWindow(v: View) {
                item.removeObserver(observer)
            }
        }
        commentaryListener = listener
        addOnAttachStateChangeListener(listener)
        // If the view is already attached, no attach callback will come, so the observer is
        // registered immediately.
        if (isAttachedToWindow) listener.onViewAttachedToWindow(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keeps the pinned badge state in sync with the section. This requires bindItem to have
        // set section and item before attachment.
        section.pinnedChanges(this, item.id).subscribe { pinned = it }
    }
}
