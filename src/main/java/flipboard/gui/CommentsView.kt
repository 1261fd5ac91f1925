/*
 * Shows one item's comments, drawn from a single network request held in one subscription. bind
 * stores the item, section and composer, sets the preview, and calls reloadComments. That fetch
 * runs on the IO thread, picks the result entry whose id is the item's social id, and hands its
 * "comment" entries to the adapter. A tap on a row points the composer at that comment. A long
 * press opens an options dialog, whose delete and block choices go through a confirmation, send
 * the request, and load the list again. Each new load disposes the one before it, and detaching
 * disposes the current one.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogListenerAdapter
import app.dialog.OptionsDialogFragment
import comments.CommentComposer
import comments.ComposeMode
import flipboard.activities.BaseActivity
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.model.ItemFromServer
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.SocialActions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R

/**
 * The comments of an item, oldest first, under an optional preview of the item. Tapping a comment
 * makes the composer reply to it; when the screen was opened to answer a user, the composer starts
 * as a reply to that user's latest comment. A long press offers the user's own comment for
 * deleting, and someone else's for reporting or blocking its author.
 */
class CommentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * A comment typed but not sent yet, kept while the screen is away: the item, the text and the
     * item the comment goes to.
     */
    class CommentCache(val item: FeedItem, val text: String, val server: ItemFromServer?)

    /**
     * Hidden until bind finds a title and the caller asks for the preview.
     */
    private val previewView = TextView(context).apply {
        setTypeface(typeface, Typeface.BOLD)
        visibility = GONE
    }
    private val listView = RecyclerView(context)
    private val adapter = CommentAdapter()
    private var item: FeedItem? = null
    private var section: Section? = null
    private var composer: CommentComposer? = null
    private var loading: Disposable? = null

    init {
        orientation = VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        previewView.setPadding(padding, padding, padding, padding)
        addView(previewView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        // A height of 0 with weight 1 lets the list take all the height left under the preview.
        addView(listView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /**
     * Shows the comments of [item]; with [showPreview] the item's title heads the list. [fromUser]
     * names the user the screen was opened to answer.
     */
    fun bind(section: Section?, item: FeedItem, fromUser: String?, composer: CommentComposer?, showPreview: Boolean) {
        this.item = item
        this.section = section
        this.composer = composer
        // The stripped title is preferred; the raw title is used only when there is no stripped
        // one.
        previewView.text = item.getStrippedTitle() ?: item.title
        // The preview shows only when both conditions hold; an item without a title never shows an
        // empty bar.
        previewView.visibility = if (showPreview && !previewView.text.isNullOrEmpty()) VISIBLE else GONE
        reloadComments(false, fromUser)
    }

    fun setPreviewClickListener(listener: OnClickListener?) {
        previewView.setOnClickListener(listener)
    }

    /**
     * Loads the comments again; with [scrollToEnd] the list then shows the newest one.
     */
    fun reloadComments(scrollToEnd: Boolean, fromUser: String?) {
        // With no item, or an item without a social id, the call returns before disposing
        // anything, so an earlier load still in flight keeps running.
        val oid = item?.getSocialActivityId() ?: return
        // Dropping the previous subscription stops an older, slower response from replacing a
        // newer list.
        loading?.dispose()
        // The request runs on the IO thread, and the results come back on the main thread because
        // they touch the adapter and the composer.
        loading = FlipboardManager.instance.flapClient.client.getComments(oid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val comments = result.items.orEmpty()
                    .firstOrNull { it.id == oid }?.commentary.orEmpty()
                    .filter { it.type == "comment" }
                // When no result entry matches the id, the list becomes empty. Commentary of any
                // type other than "comment" is left out.
                adapter.setComments(comments)
                if (fromUser != null) {
                    // Either the username or the display name may match. lastOrNull takes the
                    // newest matching comment, because the list runs oldest first. With no match,
                    // the composer is left as it was.
                    comments.lastOrNull { it.authorUsername == fromUser || it.authorDisplayName == fromUser }?.let { replyTo(it) }
                }
                if (scrollToEnd && comments.isNotEmpty()) {
                    // The last index is the newest comment; with 5 comments this is position 4. An
                    // empty list skips the scroll.
                    listView.scrollToPosition(comments.size - 1)
                }
            }, { FlipboardManager.instance.log.warning("comments of %s could not be loaded: %s", oid, it.message) })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending load from updating a view that has left the window.
        loading?.dispose()
    }

    private fun replyTo(comment: FeedItem) {
        // With no composer bound, tapping a comment does nothing.
        val composer = composer ?: return
        composer.mode = ComposeMode.REPLY_TO_COMMENT
        composer.commentary = commentaryOf(comment)
    }

    /** The actions on [comment]: delete for the user's own, report and block for another's. */
    private fun showActions(comment: FeedItem) {
        val activity = context as? BaseActivity ?: return
        // Ownership comes from comparing the comment's user id with the signed-in user's uid.
        val own = comment.userid == FlipboardManager.instance.user.uid
        // The dialog's position indexes this list, so its order fixes what each row does. For your
        // own comment, 0 means delete; for another's, 0 means report and 1 means block.
        val actions = if (own) listOf(R.string.delete_comment) else listOf(R.string.report_comment, R.string.block_user)
        val dialog = OptionsDialogFragment()
        dialog.setItems(actions.map<Int, CharSequence> { context.getString(it) }.toTypedArray())
        dialog.setListener(object : DialogListenerAdapter() {
            override fun onItemClick(dialog: DialogFragment, which: Int) {
                // Any action other than delete or block means report. If the section or item is
                // null at that point, onItemClick returns without showing the flag dialog.
                when (actions[which]) {
                    R.string.delete_comment -> confirm(activity, R.string.delete_comment_title, R.string.delete_comment_message, R.string.delete_comment) {
                        FlipboardManager.instance.flapClient.api.removeReply(item?.getSocialActivityId(), comment.id)
                    }
                    R.string.block_user -> confirm(activity, R.string.block_user_title, R.string.block_user_message, R.string.block_user) {
                        // A comment with no service is blocked under the "flipboard" service.
                        FlipboardManager.instance.flapClient.api.blockUsers(listOf(comment.userid), comment.service ?: "flipboard")
                    }
                    else -> SocialActions.showFlagCommentDialog(
                        commentaryOf(comment), section ?: return, item ?: return, activity.supportFragmentManager,
                        object : SocialActions.OnFlagCommentListener {
                            override fun onCommentFlagged() {}
                        },
                        this@CommentsView
                    )
                }
            }
        })
        dialog.show(activity.supportFragmentManager, "comment_actions")
    }

    /** Asks before [request] is sent; once the server has it, the comments are loaded again. */
    private fun confirm(activity: BaseActivity, title: Int, message: Int, button: Int, request: () -> Observable<*>) {
        val dialog = OptionsDialogFragment()
        dialog.setTitle(title)
        dialog.setMessage(activity.getString(message))
        dialog.setNegativeButtonText(R.string.cancel)
        dialog.setPositiveButtonText(button)
        dialog.setListener(object : DialogListenerAdapter() {
            override fun onPositiveClick(dialog: DialogFragment) {
                // The request is built only here, on the positive click, so cancelling sends
                // nothing. The reload after success passes no user, so the composer is not turned
                // toward a reply again.
                request().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ reloadComments(false, null) }, { FlipboardManager.instance.log.warning("comment action failed: %s", it.message) })
            }
        })
        dialog.show(activity.supportFragmentManager, "comment_action_confirmation")
    }

    /**
     * Copies the comment's fields into a Commentary, the form the composer and the flag dialog
     * both take.
     */
    private fun commentaryOf(comment: FeedItem): Commentary =
        Commentary().also {
            it.id = comment.id
            it.type = comment.type
            it.text = comment.text
            it.service = comment.service
            it.userid = comment.userid
            it.authorUsername = comment.authorUsername
            it.authorDisplayName = comment.authorDisplayName
            it.authorImage = comment.authorImage
            it.dateCreated = comment.dateCreated
        }

    private inner class CommentAdapter : RecyclerView.Adapter<CommentHolder>() {
        private var comments: List<FeedItem> = emptyList()

        fun setComments(comments: List<FeedItem>) {
            this.comments = comments
            // The whole list is redrawn on each load.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = comments.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder = CommentHolder(parent.context)

        override fun onBindViewHolder(holder: CommentHolder, position: Int) {
            val comment = comments[position]
            // The display name is shown, or the username when there is none.
            holder.author.text = comment.authorDisplayName ?: comment.authorUsername
            holder.text.text = comment.text
            // The listeners are set at bind time and capture this position's comment, so a
            // recycled row acts on the comment it now shows.
            holder.itemView.setOnClickListener { replyTo(comment) }
            holder.itemView.setOnLongClickListener { showActions(comment); true }
        }
    }

    private class CommentHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
        val author = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
        val text = TextView(context)

        init {
            // itemView is the LinearLayout passed to the superclass constructor, so the cast
            // always holds.
            val row = itemView as LinearLayout
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            row.orientation = VERTICAL
            // 16 dp at the sides and half of that, 8 dp, above and below each row.
            row.setPadding(padding, padding / 2, padding, padding / 2)
            // Without these params a row would not stretch to the list's full width.
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.addView(author)
            row.addView(text)
        }
    }

    /**
     * Kept in the companion, so one cache is shared by every CommentsView in the process.
     */
    companion object {
        /** The unsent comment kept between screens, or null. */
        @JvmStatic
        var commentCache: CommentCache? = null
    }
}
