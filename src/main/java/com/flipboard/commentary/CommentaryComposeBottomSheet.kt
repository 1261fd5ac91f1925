/*
 * Shows a commentary item's comments, likes or flips in a Compose modal bottom sheet inside a
 * dialog, with a reply bar that slides in over the sheet once it is expanded. newInstance packs
 * the item and options into arguments. onCreate reads them back, initializes the commentary view
 * model and starts loading likes, flips and mention data. onCreateView then hosts
 * ModalBottomSheet, which collects the view models' flows and passes them down to the content
 * composables. The sheet starts hidden and is shown once on first composition; any later return to
 * Hidden, including one started by the back key, dismisses the fragment. coroutineScope and
 * sheetState are shared between the composition and the dialog key listener, so the back key can
 * only hide the sheet after the first composition.
 */
package com.flipboard.commentary

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import coil.ImageLoader
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.mentions.MentionsViewModel
import app.normera.ui.MentionSuggestionItem
import commentary.ui.CommentDisplayType
import commentary.ui.CommentItem
import commentary.ui.CommentThread
import commentary.ui.ContextItemHeader
import commentary.ui.ContextStatusHeader
import commentary.ui.FlipAttribution
import commentary.ui.FlipAttributionWithCaption
import commentary.ui.FlipsCountDisplay
import commentary.ui.FlipsItem
import commentary.ui.LikesCountDisplay
import commentary.ui.LikesItem
import commentary.ui.R as CommentaryR
import commentary.ui.emptyCommentThread
import core.R
import dagger.hilt.android.AndroidEntryPoint
import ui.core.button.FLOutlineButton as SecondaryButton
import dialogs.ConfirmationDialog
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mentions.Mention
import mentions.authorLink
import mentions.magazineLink
import theme.AppTheme
import util.rememberFlowWithLifecycle
import app.util.showKeyboard

/**
 * The whole UI is a ComposeView. The four view models come from viewModels() with no owner given,
 * so they are scoped to this fragment and live exactly as long as the sheet.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@AndroidEntryPoint
class CommentaryComposeBottomSheet : BaseCommentaryBottomSheet() {

    /**
     * Holds the comment item, display type, reply target, comment thread, comment count, error
     * state and the confirmation flags that the composables below read.
     */
    private val commentaryViewModel: CommentaryViewModel by viewModels()
    /**
     * Tracks the text being typed, the mention suggestions and the mentions already chosen; it is
     * set up with the item id in onCreate.
     */
    private val mentionsViewModel: MentionsViewModel by viewModels()
    /**
     * Likes and flips are both loaded in onCreate, whatever display type was requested.
     */
    private val likesViewModel: LikesCommentaryViewModel by viewModels()
    private val flipsViewModel: FlipsCommentaryViewModel by viewModels()

    /**
     * This is the reply bar's text field, handed up through setToolbar. onReplyClicked uses it to
     * raise the keyboard. It stays null until the bar has composed, and while it is null choosing
     * a reply sets the target without opening the keyboard.
     */
    private var toolbar: androidx.appcompat.widget.AppCompatEditText? = null
    /**
     * Assigned from inside ModalBottomSheet on every composition, so that onDialogKeyEvent, which
     * runs outside Compose, can launch the sheet's hide animation. Both fields are null before the
     * first composition. In that window the back key is still consumed but does nothing.
     */
    private var coroutineScope: CoroutineScope? = null
    private var sheetState: ModalBottomSheetState? = null

    /**
     * Injected by Hilt and shared with the reply bar and the list rows.
     */
    @Inject
    lateinit var imageLoader: ImageLoader

    fun setToolbar(toolbar: androidx.appcompat.widget.AppCompatEditText?) {
        this.toolbar = toolbar
    }

    @Composable
    fun BottomBar(
        modifier: Modifier = Modifier,
        commentReplyState: CommentReplyState,
        currentMentions: List<Mention>,
    ) {
        // Sits at the bottom of the screen over the sheet content; the 8dp elevation separates it
        // visually from the list beneath.
        Surface(modifier = modifier.wrapContentHeight(), elevation = 8.dp) {
            Column {
                // The banner appears only while a reply target is set, and its close action clears
                // that target. A target without an author name still shows the banner, with an
                // empty name.
                val replyTarget = commentaryViewModel.replyTarget
                if (replyTarget != null) {
                    ReplyContextBanner(
                        replyTarget.authorName ?: "",
                        { commentaryViewModel.clearReplyTarget() }
                    )
                }
                // Arguments are positional. Text changes go to the mentions view model and
                // submission goes to the commentary view model. The cancel-reply callback clears
                // the target, the next one resets the mention text, and the last one hands the
                // bar's text field back through setToolbar.
                CommentReplyBar(
                    commentReplyState,
                    mentionsViewModel.mentionText,
                    commentaryViewModel.replyInProgress,
                    currentMentions,
                    imageLoader,
                    5,
                    { mentionsViewModel.onTextChanged(it) },
                    { commentaryViewModel.submitComment(it) },
                    { commentaryViewModel.clearReplyTarget() },
                    { mentionsViewModel.resetMentionText() },
                    { setToolbar(it) }
                )
            }
        }
    }

    /**
     * Picks the body by the view model's display type. Only the comments body takes the collected
     * thread, suggestions, count and error; the likes and flips bodies collect their own view
     * models' flows.
     */
    @Composable
    fun ColumnScope.BottomSheetContent(
        modifier: Modifier = Modifier,
        commentThread: CommentThread,
        mentionSuggestions: List<Mention>,
        commentCount: Int,
        genericErrorState: ErrorState
    ) {
        when (commentaryViewModel.displayType) {
            CommentDisplayType.COMMENTS -> CommentsSheetContent(
                modifier = modifier,
                commentThread = commentThread,
                mentionSuggestions = mentionSuggestions,
                commentCount = commentCount,
                commentaryErrorState = genericErrorState
            )

            CommentDisplayType.LIKES -> LikesSheetContent()
            CommentDisplayType.FLIPS -> FlipsSheetContent()
        }
    }

    @Composable
    fun CommentsSheetContent(
        modifier: Modifier = Modifier,
        commentThread: CommentThread,
        mentionSuggestions: List<Mention>,
        commentCount: Int,
        commentaryErrorState: ErrorState
    ) {
        // The item and caption flag are read from the view model on each recomposition rather than
        // passed in.
        val commentItem = commentaryViewModel.commentItem
        val showFullCaption = commentaryViewModel.showFullCaption
        val listState = rememberLazyListState()
        LazyColumn(
            modifier = modifier.background(colorResource(R.color.comment_list_background)),
            state = listState
        ) {
            // Mention suggestions replace the whole list: header, count, comments and the
            // load-more button. A mention is picked from that list, and the thread returns once
            // the suggestion list is empty again.
            if (mentionSuggestions.isNotEmpty()) {
                mentionSuggestionItems(mentionSuggestions)
            } else {
                contextHeader(commentItem, showFullCaption, true)
                commentCountItem(commentCount)
                // Whether rows offer a reply action comes from the item's canComment. CommentRow
                // also checks whether commenting is disabled in the view model.
                commentItems(commentItem.canComment, commentThread.id, commentThread.comments)
                // The load-more button is added only while the thread reports more pages; pressing
                // it asks the view model for the next comments.
                if (commentThread.hasMore) {
                    moreCommentsItem()
                }
            }
        }

        // These dialogs are composed on every recomposition of the comments body, and each one
        // shows only while its own view-model flag is set.
        displayBlockUserConfirmationDialogIfPresent()
        displayDeleteConfirmationDialogIfPresent()
        displayReportConfirmationDialogIfPresent()
        displayToxicCommentDialogIfPresent()
        displayGenericCommentaryError(commentaryErrorState)
    }

    @Composable
    fun FlipsSheetContent() {
        val commentItem = commentaryViewModel.commentItem
        val showFullCaption = commentaryViewModel.showFullCaption
        // Collected with lifecycle awareness and starting from an empty list, so the count shows 0
        // until the first emission arrives.
        val flips by rememberFlowWithLifecycle(flipsViewModel.flips).collectAsState(emptyList())
        val flipsErrorState = flipsViewModel.errorState.collectAsState()
        // Errors from the flips view model use the same toast path as the comment errors.
        if (flipsErrorState.value != ErrorState.None) {
            displayGenericCommentaryError(flipsErrorState.value)
        }
        val listState = rememberLazyListState()
        Column(modifier = Modifier.fillMaxSize()) {
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                // False leaves out the flip attribution row, which appears only in the comments
                // body.
                contextHeader(commentItem, showFullCaption, false)
                item(key = "flipsCount") {
                    FlipsCountDisplay(count = flips.size)
                }
                items(flips) { flip ->
                    FlipsItem(commentary = flip, onLinkSelected = { openSectionLink(it) })
                }
            }
        }
    }

    @Composable
    fun LikesSheetContent() {
        val commentItem = commentaryViewModel.commentItem
        val showFullCaption = commentaryViewModel.showFullCaption
        // Same pattern as the flips body: lifecycle-aware collection starting from an empty list,
        // so the count shows 0 before loading finishes.
        val likes by rememberFlowWithLifecycle(likesViewModel.likes).collectAsState(emptyList())
        val likesErrorState = likesViewModel.errorState.collectAsState()
        if (likesErrorState.value != ErrorState.None) {
            displayGenericCommentaryError(likesErrorState.value)
        }
        val listState = rememberLazyListState()
        Column(modifier = Modifier.fillMaxSize()) {
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                contextHeader(commentItem, showFullCaption, false)
                item(key = "likesCount") {
                    LikesCountDisplay(count = likes.size)
                }
                // Keyed by like id so rows keep their state when the list changes. LazyColumn
                // requires these keys to be unique within the list.
                items(likes, key = { it.id }) { like ->
                    LikesItem(commentary = like, serviceId = commentItem.serviceId, onLinkSelected = { openSectionLink(it) })
                }
            }
        }
    }

    @Composable
    fun ModalBottomSheet() {
        // The scope is published so that the key listener can run the sheet's suspend hide().
        val scope = rememberCoroutineScope()
        coroutineScope = scope
        // With skipHalfExpanded, show() goes straight from Hidden to Expanded with no half-open
        // stop.
        val sheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )
        this.sheetState = sheetState
        // Tells the initial Hidden state, which must trigger the first show, apart from a later
        // Hidden state, which must close the fragment.
        var hasShownSheet by remember { mutableStateOf(false) }
        // Remembered without keys, so canComment is read only at the first composition.
        val isBottomBarVisible by remember { mutableStateOf(commentaryViewModel.commentItem.canComment) }
        // Stays 0 until the bar has been measured through onSizeChanged. Until then the expanded
        // check compares the offset with the full screen height, and the sheet takes the whole
        // screen.
        var bottomBarHeight by remember { mutableStateOf(0) }
        // The screen height is converted from dp to px so it can be compared with the pixel offset
        // that positionInRoot reports.
        val screenHeightPx = with(LocalDensity.current) {
            LocalConfiguration.current.screenHeightDp.dp.roundToPx()
        }
        // offset is the sheet's distance from the top of the layout. With a 2000px screen and a
        // 150px bar, the sheet counts as expanded once its top is above 1850px, which is the bar's
        // top edge. The sheet's content reports it as it is placed.
        var sheetOffset by remember { mutableStateOf(Float.MAX_VALUE) }
        // Wrapped in derivedStateOf so readers recompose only when the boolean changes, not on
        // every pixel the sheet moves while it is dragged.
        val isSheetExpanded by remember {
            derivedStateOf { sheetOffset < screenHeightPx - bottomBarHeight }
        }
        // The content is sized to the screen minus the bar. With a 2000px screen and a 150px bar
        // the content is 1850px tall; before the bar is measured it is the full 2000px.
        val sheetHeight by remember {
            derivedStateOf { screenHeightPx - bottomBarHeight }
        }
        val isCommentingDisabled = commentaryViewModel.isCommentingDisabled
        // The thread, reply state, suggestions and current mentions are collected with lifecycle
        // awareness. Each starts from an empty or idle default until its flow emits.
        val commentThread by rememberFlowWithLifecycle(commentaryViewModel.commentThread)
            .collectAsState(emptyCommentThread())
        val replyState by rememberFlowWithLifecycle(commentaryViewModel.replyState)
            .collectAsState(CommentReplyState.Idle)
        val mentionSuggestions by rememberFlowWithLifecycle(mentionsViewModel.mentionSuggestions)
            .collectAsState(emptyList())
        val currentMentions by rememberFlowWithLifecycle(mentionsViewModel.currentMentions)
            .collectAsState(emptyList())
        // The count and error are collected directly from the view model's state flows, without
        // the lifecycle wrapper used for the flows above.
        val commentCount = commentaryViewModel.commentCount.collectAsState().value
        val errorState = commentaryViewModel.errorState.collectAsState().value

        // The layout fills the dialog with a transparent background and empty main content, so
        // only the scrim and the rounded sheet are visible.
        ModalBottomSheetLayout(
            sheetContent = {
                // Leave room for the reply bar while it is shown over the sheet
                val bottomPadding =
                    if (isBottomBarVisible && isSheetExpanded && !isCommentingDisabled) bottomBarHeight else 0
                val density = LocalDensity.current
                BottomSheetContent(
                    modifier = Modifier
                        .onGloballyPositioned { sheetOffset = it.positionInRoot().y }
                        .height(with(density) { sheetHeight.toDp() })
                        .padding(bottom = with(density) { bottomPadding.toDp() }),
                    commentThread = commentThread,
                    mentionSuggestions = mentionSuggestions,
                    commentCount = commentCount,
                    genericErrorState = errorState
                )
            },
            modifier = Modifier.fillMaxSize().background(Color.Transparent),
            sheetState = sheetState,
            sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            scrimColor = colorResource(R.color.sheet_scrim),
            content = {}
        )

        // The bar shows only when the item could be commented at first composition, the sheet is
        // expanded and commenting is not disabled. This is the same condition that adds the bottom
        // padding inside the sheet. It slides in and out by its own full height over 200ms.
        AnimatedVisibility(
            visible = isBottomBarVisible && isSheetExpanded && !isCommentingDisabled,
            enter = slideInVertically(tween(200)) { fullHeight -> fullHeight },
            exit = slideOutVertically(tween(200)) { fullHeight -> fullHeight }
        ) {
            // The Box provides the BoxScope that align needs.
            Box {
                // The measured height feeds bottomBarHeight, which shortens sheetHeight and sets
                // the content's bottom padding. A 150px bar therefore pads the list by 150px so
                // the last comment is not hidden behind it.
                BottomBar(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .onSizeChanged { bottomBarHeight = it.height },
                    commentReplyState = replyState,
                    currentMentions = currentMentions
                )
            }
        }

        // Keyed on the settled sheet value, so this runs at the first composition and again after
        // each change. The first Hidden shows the sheet. Any later Hidden, whether from a swipe
        // down or from the back key's hide(), dismisses the fragment.
        LaunchedEffect(sheetState.currentValue) {
            if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
                if (hasShownSheet) {
                    dismiss()
                } else {
                    hasShownSheet = true
                    sheetState.show()
                }
            }
        }
    }

    /**
     * One comment of the thread with its reply and overflow actions. The row shows as the reply
     * target while the comment being written answers it.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun CommentRow(
        comment: Commentary,
        threadId: String,
        canReply: Boolean,
        imageLoader: ImageLoader,
        onReplyClick: (ReplyTarget) -> Unit,
        onMentionClick: (Mention, List<ValidSectionLink>?) -> Unit,
        onSectionLinkClick: (ValidSectionLink) -> Unit
    ) {
        // The safe cast yields null when the reply target is the item itself or no target is set,
        // so in those cases no row is marked as focused.
        val target = commentaryViewModel.replyTarget as? ReplyTarget.Comment
        // Each comment's own service is used when present, with the item's service as the
        // fallback. A row enables replying only when canReply is true and commenting is not
        // disabled in the view model.
        CommentaryItem(
            commentary = comment,
            serviceId = comment.service ?: commentaryViewModel.commentItem.serviceId,
            enableComments = canReply && !commentaryViewModel.isCommentingDisabled,
            focused = target?.commentary?.id == comment.id,
            overflowOptions = commentaryViewModel.actionsFor(LocalContext.current, false, comment),
            onReplySelect = { onReplyClick(ReplyTarget.Comment(comment)) },
            onReplyUnselect = { commentaryViewModel.clearReplyTarget() },
            onClickAuthor = { comment.sectionLinks?.authorLink()?.let(onSectionLinkClick) },
            onMentionSelected = { onMentionClick(it, comment.sectionLinks) }
        )
    }

    /** The status the comments are about, its mentions opening the people's profiles. */
    @Composable
    private fun StatusHeader(
        commentItem: CommentItem,
        showFullCaption: Boolean,
        imageLoader: ImageLoader,
        onSectionLinkClick: (ValidSectionLink) -> Unit
    ) {
        // A tapped mention is matched by remote id against the item's mention links. If there are
        // no links or no match, the tap does nothing.
        val contextItem = commentItem.contentItem
        ContextStatusHeader(contextItem, showFullCaption) { mention ->
            contextItem.mentions?.firstOrNull { it.remoteId == mention.remoteId }?.let(onSectionLinkClick)
        }
    }

    /**
     * Who flipped the item into which magazine, with the caption. Its reply action answers the item
     * itself; the author and the magazine open their sections.
     */
    @Composable
    private fun FlipAttributionRow(
        flipAttribution: FlipAttribution,
        commentItem: CommentItem,
        showFullCaption: Boolean,
        onSectionLinkClick: (ValidSectionLink) -> Unit
    ) {
        // The flip's section links may be null, in which case the author, magazine and mention
        // taps do nothing.
        val links = flipAttribution.sectionLinks
        FlipAttributionWithCaption(
            flipAttribution = flipAttribution,
            serviceId = commentItem.serviceId,
            showCaption = showFullCaption,
            isContextPage = commentItem.canComment && !commentaryViewModel.isCommentingDisabled,
            showOverflow = commentaryViewModel.replyTarget is ReplyTarget.Item,
            overflowOptions = commentaryViewModel.actionsFor(LocalContext.current, true, null),
            onReplySelect = { onReplyClicked(ReplyTarget.Item(commentItem)) },
            onReplyUnselect = { commentaryViewModel.clearReplyTarget() },
            onClickAuthor = { links?.authorLink()?.let(onSectionLinkClick) },
            onClickMagazine = { links?.magazineLink()?.let(onSectionLinkClick) },
            onMentionSelected = { mention ->
                links?.firstOrNull { it.remoteId == mention.remoteId }?.let(onSectionLinkClick)
            }
        )
    }

    /**
     * Runs before onCreateView, so the view models are initialized before the sheet first composes
     * and reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless style for the dialog; the sheet draws its own shape and scrim.
        setStyle(STYLE_NO_FRAME, CommentaryR.style.CommentaryBottomSheetDialog)
        // Without an item, the fragment is dismissed and returns before any view model is
        // initialized.
        val commentItem = arguments?.getParcelable<CommentItem>("argument_comment_item")
        if (commentItem == null) {
            dismiss()
            return
        }
        // getBoolean already returns false for a missing key; the elvis only covers missing
        // arguments.
        val showFullCaption = arguments?.getBoolean("argument_show_full_caption") ?: false
        // On API 33 and later the typed getSerializable is used; older releases fall back to a
        // cast. A missing or mistyped value falls back to COMMENTS.
        val displayType = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                args.getSerializable("argument_commentary_display_type", CommentDisplayType::class.java)
            } else {
                args.getSerializable("argument_commentary_display_type") as? CommentDisplayType
            }
        } ?: CommentDisplayType.COMMENTS
        // A missing nav context falls back to "social_card".
        commentaryViewModel.initialize(
            commentItem,
            showFullCaption,
            arguments?.getString("argument_nav_context") ?: "social_card",
            displayType
        )
        likesViewModel.load(commentItem)
        flipsViewModel.load(commentItem)
        // Mentions are set up per item id, before the sheet composes.
        mentionsViewModel.setup(commentItem.itemId)
        commentaryViewModel.selectDisplayType(displayType)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The dialog itself never cancels, on back or on an outside touch. Closing always goes
        // through the sheet reaching Hidden, which the LaunchedEffect in ModalBottomSheet turns
        // into dismiss().
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Key events are routed to onDialogKeyEvent, which turns the back key into a sheet hide.
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            onDialogKeyEvent(dialogInterface, keyCode, event)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView is created with the fragment's context and themed by AppTheme. All state
        // it reads comes from the view models initialized in onCreate.
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            AppTheme {
                ModalBottomSheet()
            }
        }
        return composeView
    }

    private fun LazyListScope.commentCountItem(commentCount: Int) {
        item(key = "commentCount") {
            CommentCount(count = commentCount)
        }
    }

    private fun LazyListScope.commentItems(
        canReply: Boolean,
        threadId: String,
        comments: List<Commentary>
    ) {
        // Comments are keyed by id, so a duplicate id in the thread would break the LazyColumn's
        // unique-key rule. Replies, mentions and section links are routed to this fragment's
        // handlers.
        items(comments, key = { it.id }) { comment ->
            CommentRow(
                comment = comment,
                threadId = threadId,
                canReply = canReply,
                imageLoader = imageLoader,
                onReplyClick = { onReplyClicked(it) },
                onMentionClick = { mention, links -> onMentionClicked(mention, links) },
                onSectionLinkClick = { openSectionLink(it) }
            )
        }
    }

    /**
     * Status items get a plain header item that scrolls away. Other items get a sticky header that
     * stays pinned at the top while the comments scroll.
     */
    private fun LazyListScope.contextHeader(
        commentItem: CommentItem,
        showFullCaption: Boolean,
        showFlipAttribution: Boolean
    ) {
        if (commentItem.contentItem.isStatus) {
            item(key = "contextStatusHeader") {
                StatusHeader(
                    commentItem = commentItem,
                    showFullCaption = showFullCaption,
                    imageLoader = imageLoader,
                    onSectionLinkClick = { openSectionLink(it) }
                )
            }
        } else {
            stickyHeader(key = "contextItemHeader") {
                ContextItemHeader(commentItem.contentItem)
            }
        }
        // The attribution row is added only when the caller asks for it and the item actually has
        // a flip attribution.
        if (showFlipAttribution) {
            val flipAttribution = commentItem.flipAttribution
            if (flipAttribution != null) {
                item(key = "flipAttribution") {
                    FlipAttributionRow(
                        flipAttribution = flipAttribution,
                        commentItem = commentItem,
                        showFullCaption = showFullCaption,
                        onSectionLinkClick = { openSectionLink(it) }
                    )
                }
            }
        }
    }

    /**
     * Keyed by remote id. Choosing a suggestion goes to the mentions view model.
     */
    private fun LazyListScope.mentionSuggestionItems(mentions: List<Mention>) {
        items(mentions, key = { it.remoteId }) { mention ->
            MentionSuggestionItem(
                mention = mention,
                onClick = { mentionsViewModel.onMentionSelected(mention) }
            )
        }
    }

    private fun LazyListScope.moreCommentsItem() {
        // The fixed key keeps the button's identity when the comment list above it changes.
        item(key = "loadMoreCommentsButton") {
            SecondaryButton(
                text = stringResource(R.string.load_more_comments),
                onClick = { commentaryViewModel.loadMoreComments() },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }

    /**
     * Called from composition. A Message state shows a long toast, using the generic error string
     * when the message is null or blank, and then calls clearError on the commentary view model.
     */
    @Composable
    private fun displayGenericCommentaryError(genericErrorState: ErrorState) {
        when (genericErrorState) {
            is ErrorState.Message -> {
                val errorMessage = genericErrorState.error.message
                val message = if (errorMessage.isNullOrBlank()) {
                    getString(R.string.generic_error)
                } else {
                    genericErrorState.error.message
                }
                Toast.makeText(
                    requireContext(),
                    message,
                    Toast.LENGTH_LONG
                ).show()

                commentaryViewModel.clearError()
            }

            ErrorState.None -> {}
        }
    }

    @Composable
    private fun displayBlockUserConfirmationDialogIfPresent() {
        // Both buttons report back to the view model. Whether the dialog stays up depends on the
        // view model updating its flag.
        AnimatedVisibility(visible = commentaryViewModel.showBlockUserConfirmation) {
            ConfirmationDialog(
                onConfirm = { commentaryViewModel.onBlockUserConfirmed() },
                confirmText = stringResource(R.string.block_user),
                onDismissRequest = { commentaryViewModel.onBlockUserDismissed() },
                dismissText = stringResource(R.string.cancel),
                title = { Text(stringResource(R.string.block_user_title)) },
                text = { Text(stringResource(R.string.block_user_message)) }
            )
        }
    }

    @Composable
    private fun displayDeleteConfirmationDialogIfPresent() {
        // As with the block dialog, confirming and dismissing only notify the view model;
        // visibility follows showDeleteConfirmation.
        AnimatedVisibility(visible = commentaryViewModel.showDeleteConfirmation) {
            ConfirmationDialog(
                onConfirm = { commentaryViewModel.onDeleteCommentConfirmed() },
                confirmText = stringResource(R.string.delete_comment),
                onDismissRequest = { commentaryViewModel.onDeleteCommentConfirmationDismissed() },
                dismissText = stringResource(R.string.cancel),
                title = { Text(stringResource(R.string.delete_comment_title)) },
                text = { Text(stringResource(R.string.delete_comment_message)) }
            )
        }
    }

    @Composable
    private fun displayReportConfirmationDialogIfPresent() {
        // Visibility follows showReportConfirmation; both choices are reported to the view model.
        AnimatedVisibility(visible = commentaryViewModel.showReportConfirmation) {
            ConfirmationDialog(
                onConfirm = { commentaryViewModel.onReportCommentConfirmed() },
                confirmText = stringResource(R.string.report_comment),
                onDismissRequest = { commentaryViewModel.onReportDismissed() },
                dismissText = stringResource(R.string.cancel),
                title = { Text(stringResource(R.string.report_comment_title)) },
                text = { Text(stringResource(R.string.report_comment_message)) }
            )
        }
    }

    @Composable
    private fun displayToxicCommentDialogIfPresent() {
        // The message text comes from the view model rather than from a string resource.
        AnimatedVisibility(visible = commentaryViewModel.showToxicCommentWarning) {
            // Confirming sets this to false. After that, a dismiss request no longer reaches
            // onToxicCommentDismissed.
            var isFirstWarning = remember { true }
            ConfirmationDialog(
                onConfirm = {
                    isFirstWarning = false
                    commentaryViewModel.onToxicCommentConfirmed()
                },
                confirmText = stringResource(R.string.toxic_comment_confirm),
                dismissText = stringResource(R.string.toxic_comment_dismiss),
                onDismissRequest = {
                    if (isFirstWarning) {
                        commentaryViewModel.onToxicCommentDismissed()
                    }
                },
                title = { Text(stringResource(R.string.toxic_comment_title)) },
                text = { Text(commentaryViewModel.toxicCommentMessage) }
            )
        }
    }

    /**
     * Nothing happens when the comment has no links or none matches the mention's remote id.
     */
    private fun onMentionClicked(mention: Mention, sectionLinks: List<ValidSectionLink>?) {
        if (sectionLinks != null) {
            val link = sectionLinks.firstOrNull { it.remoteId == mention.remoteId }
            if (link != null) {
                openSectionLink(link)
            }
        }
    }

    /**
     * The target is set first, then the keyboard is raised on the reply field if the bar has
     * already handed it up.
     */
    private fun onReplyClicked(replyTarget: ReplyTarget) {
        commentaryViewModel.setReplyTarget(replyTarget)
        toolbar?.showKeyboard()
    }

    private fun openSectionLink(link: ValidSectionLink) {
        // Once the fragment is detached, context is null and the tap is ignored.
        val context = context ?: return
        commentaryViewModel.actionHandler.openSection(context, link, commentaryViewModel.navFrom)
    }

    // The back key hides the sheet instead of closing the dialog directly
    private fun onDialogKeyEvent(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of the back key starts the hide, which the LaunchedEffect then turns
        // into dismiss(); other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                coroutineScope?.launch {
                    sheetState?.hide()
                }
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * The argument keys must match the ones onCreate reads. The display type is stored as a
         * Serializable, which is why onCreate reads it back differently on API 33 and later.
         */
        fun newInstance(
            commentItem: CommentItem,
            showFullCaption: Boolean,
            navContext: String,
            type: CommentDisplayType
        ): CommentaryComposeBottomSheet {
            val fragment = CommentaryComposeBottomSheet()
            val bundle = Bundle()
            bundle.putParcelable("argument_comment_item", commentItem)
            bundle.putBoolean("argument_show_full_caption", showFullCaption)
            bundle.putString("argument_nav_context", navContext)
            bundle.putSerializable("argument_commentary_display_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
