package com.flipboard.commentary

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import commentary.ui.CommentDisplayType
import commentary.ui.CommentItem
import commentary.ui.CommentThread
import commentary.ui.OverflowMenuOption
import commentary.ui.OverflowMenuOptionType
import commentary.ui.emptyCommentThread
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import mentions.Mention
import mentions.MentionText
import user.UserStore

/** Opens the sections the commentary links to (authors, magazines, mentioned people). */
class CommentaryActionHandler(
    private val sectionLinkOpener: (Context, ValidSectionLink, String) -> Unit,
) {
    fun openSection(context: Context, link: ValidSectionLink, navFrom: String) {
        sectionLinkOpener(context, link, navFrom)
    }
}

/**
 * The comments of an item as the commentary sheet shows them: the thread (shown a page at a time),
 * the comment being written and what it answers, posting it (with a warning first when the server
 * takes it for hurtful), and deleting, reporting and blocking through confirmations.
 */
class CommentaryViewModel(
    private val api: CommentaryApi,
    private val userStore: UserStore,
    private val socialActivityLiker: (String, String) -> Unit,
    sectionLinkOpener: (Context, ValidSectionLink, String) -> Unit,
    private val serviceLoginCheck: (String) -> Boolean,
    private val loginLauncher: @JvmSuppressWildcards (Context, String, String, (Boolean) -> Unit) -> Unit,
    private val reportUserAction: (Context, String, String, String, String) -> Unit,
    private val messageDisplayer: (String, String, String) -> Unit,
    private val usageEventFactory: (UsageEvent.EventCategory, UsageEvent.EventAction, String, String) -> UsageEvent,
    private val communityGuidelinesUrl: () -> String,
) : ViewModel() {

    val actionHandler = CommentaryActionHandler(sectionLinkOpener)

    lateinit var commentItem: CommentItem
        private set
    var showFullCaption: Boolean = false
        private set
    var navFrom: String = ""
        private set

    var displayType: CommentDisplayType by mutableStateOf(CommentDisplayType.COMMENTS)
        private set
    var replyTarget: ReplyTarget? by mutableStateOf(null)
        @JvmName("putReplyTarget") private set

    /** True while a comment is on its way to the server. */
    var replyInProgress: Boolean by mutableStateOf(false)
        private set

    /** Commenting needs the item to take comments and the user to be signed in to its service. */
    var isCommentingDisabled: Boolean by mutableStateOf(true)
        private set

    var showBlockUserConfirmation: Boolean by mutableStateOf(false)
        private set
    var showDeleteConfirmation: Boolean by mutableStateOf(false)
        private set
    var showReportConfirmation: Boolean by mutableStateOf(false)
        private set
    var showToxicCommentWarning: Boolean by mutableStateOf(false)
        private set

    /** The server's words on why a comment may be hurtful, shown in the warning. */
    var toxicCommentMessage: String by mutableStateOf("")
        private set

    private val thread = MutableStateFlow(emptyCommentThread())
    val commentThread: StateFlow<CommentThread> = thread.asStateFlow()

    private val reply = MutableStateFlow(CommentReplyState.Idle)
    val replyState: StateFlow<CommentReplyState> = reply.asStateFlow()

    private val count = MutableStateFlow(0)
    val commentCount: StateFlow<Int> = count.asStateFlow()

    private val error = MutableStateFlow<ErrorState>(ErrorState.None)
    val errorState: StateFlow<ErrorState> = error.asStateFlow()

    private var allComments: List<Commentary> = emptyList()
    private var shownCount = PAGE_SIZE

    /** The comment a confirmation (block, delete, report) is about. */
    private var actionComment: Commentary? = null

    /** A comment the server warned about, posted as it is when the user confirms. */
    private var pendingComment: PendingComment? = null

    private class PendingComment(val text: String, val mentions: List<Mention>, val parentId: String?)

    fun initialize(commentItem: CommentItem, showFullCaption: Boolean, navFrom: String, displayType: CommentDisplayType) {
        this.commentItem = commentItem
        this.showFullCaption = showFullCaption
        this.navFrom = navFrom
        this.displayType = displayType
        isCommentingDisabled = !commentItem.canComment || !serviceLoginCheck(commentItem.serviceId)
        loadComments()
    }

    fun selectDisplayType(type: CommentDisplayType) {
        displayType = type
    }

    /** Shows the next page of the thread. */
    fun loadMoreComments() {
        shownCount += PAGE_SIZE
        publishThread()
    }

    fun setReplyTarget(target: ReplyTarget?) {
        replyTarget = target
    }

    fun clearReplyTarget() {
        replyTarget = null
    }

    fun clearError() {
        error.value = ErrorState.None
    }

    /**
     * Posts the text as a comment on the item, or as a reply to the comment being answered. A
     * blank text posts nothing.
     */
    fun submitComment(text: MentionText) {
        if (text.text.isBlank() || replyInProgress) return
        val parentId = (replyTarget as? ReplyTarget.Comment)?.commentary?.id
        post(PendingComment(text.text.trim(), text.mentions.toList(), parentId), force = false)
    }

    fun onToxicCommentConfirmed() {
        showToxicCommentWarning = false
        pendingComment?.let { post(it, force = true) }
        pendingComment = null
    }

    fun onToxicCommentDismissed() {
        showToxicCommentWarning = false
        pendingComment = null
    }

    /**
     * The overflow actions on a comment: the user's own comment can be deleted; someone else's
     * copied, reported or its author blocked. The header has no comment and no actions.
     */
    fun actionsFor(context: Context, isHeader: Boolean, comment: Commentary?): List<OverflowMenuOption> {
        if (isHeader || comment == null) return emptyList()
        val copy = OverflowMenuOption(OverflowMenuOptionType.COPY) { copyText(context, it) }
        return if (comment.userId != null && comment.userId == currentUserId()) {
            listOf(copy, OverflowMenuOption(OverflowMenuOptionType.REMOVE) { confirm(it) { showDeleteConfirmation = true } })
        } else {
            listOf(
                copy,
                OverflowMenuOption(OverflowMenuOptionType.REPORT) { confirm(it) { showReportConfirmation = true } },
                OverflowMenuOption(OverflowMenuOptionType.BLOCK) { confirm(it) { showBlockUserConfirmation = true } },
            )
        }
    }

    fun onBlockUserConfirmed() {
        showBlockUserConfirmation = false
        val comment = actionComment ?: return
        runAction {
            api.blockUser(comment)
            // The blocked person's comments leave the thread at once
            updateComments(allComments.filterNot { it.userId == comment.userId })
        }
    }

    fun onBlockUserDismissed() {
        showBlockUserConfirmation = false
        actionComment = null
    }

    fun onDeleteCommentConfirmed() {
        showDeleteConfirmation = false
        val comment = actionComment ?: return
        runAction {
            api.deleteComment(commentItem.itemId, comment.id)
            updateComments(allComments.filterNot { it.id == comment.id })
        }
    }

    fun onDeleteCommentConfirmationDismissed() {
        showDeleteConfirmation = false
        actionComment = null
    }

    fun onReportCommentConfirmed() {
        showReportConfirmation = false
        val comment = actionComment ?: return
        runAction { api.reportComment(commentItem.itemId, comment) }
    }

    fun onReportDismissed() {
        showReportConfirmation = false
        actionComment = null
    }

    private fun confirm(comment: Commentary, show: () -> Unit) {
        actionComment = comment
        show()
    }

    private fun copyText(context: Context, comment: Commentary) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.text.orEmpty()))
    }

    private fun currentUserId(): String? = userStore.uid

    private fun loadComments() {
        viewModelScope.launch {
            try {
                updateComments(api.getCommentary(commentItem.itemId).comments)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = ErrorState.Message(e)
            }
        }
    }

    private fun post(comment: PendingComment, force: Boolean) {
        replyInProgress = true
        reply.value = CommentReplyState.Submitting
        viewModelScope.launch {
            try {
                api.postComment(commentItem.itemId, comment.text, comment.mentions, comment.parentId, force)
                replyTarget = null
                // The whole thread again, with the new comment in its place
                updateComments(api.getCommentary(commentItem.itemId).comments)
            } catch (e: ToxicCommentException) {
                pendingComment = comment
                toxicCommentMessage = e.message.orEmpty()
                showToxicCommentWarning = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = ErrorState.Message(e)
            } finally {
                replyInProgress = false
                reply.value = CommentReplyState.Idle
            }
        }
    }

    private fun runAction(action: suspend () -> Unit) {
        // The action holds its comment; a confirmation opened while it runs keeps its own
        actionComment = null
        viewModelScope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = ErrorState.Message(e)
            }
        }
    }

    private fun updateComments(comments: List<Commentary>) {
        allComments = comments
        count.value = comments.size
        publishThread()
    }

    private fun publishThread() {
        thread.value = CommentThread(
            id = commentItem.itemId,
            comments = allComments.take(shownCount),
            hasMore = allComments.size > shownCount,
        )
    }

    private companion object {
        const val PAGE_SIZE = 25
    }
}

/** The people who liked an item. */
class LikesCommentaryViewModel(private val api: CommentaryApi) : ViewModel() {
    private val items = MutableStateFlow<List<Commentary>>(emptyList())
    val likes: StateFlow<List<Commentary>> = items.asStateFlow()

    private val error = MutableStateFlow<ErrorState>(ErrorState.None)
    val errorState: StateFlow<ErrorState> = error.asStateFlow()

    fun load(commentItem: CommentItem) {
        viewModelScope.launch {
            try {
                items.value = api.getCommentary(commentItem.itemId).likes
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = ErrorState.Message(e)
            }
        }
    }
}

/** The flips of an item into magazines. */
class FlipsCommentaryViewModel(private val api: CommentaryApi) : ViewModel() {
    private val items = MutableStateFlow<List<Commentary>>(emptyList())
    val flips: StateFlow<List<Commentary>> = items.asStateFlow()

    private val error = MutableStateFlow<ErrorState>(ErrorState.None)
    val errorState: StateFlow<ErrorState> = error.asStateFlow()

    fun load(commentItem: CommentItem) {
        viewModelScope.launch {
            try {
                items.value = api.getCommentary(commentItem.itemId).flips
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = ErrorState.Message(e)
            }
        }
    }
}
