package commentary.ui

import com.flipboard.data.models.Commentary

/** The comments of an item (id is the item's social id), oldest first; hasMore when the server has more. */
data class CommentThread(
    val id: String,
    val comments: List<Commentary>,
    val hasMore: Boolean,
)

/** A thread with no comments, shown until the first load ends. */
fun emptyCommentThread(): CommentThread = CommentThread("", emptyList(), false)
