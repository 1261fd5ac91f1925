package com.flipboard.commentary

import com.flipboard.data.models.Commentary
import commentary.ui.CommentItem

/** An error the commentary sheet shows once, or none. */
sealed class ErrorState {
    object None : ErrorState()
    data class Message(val error: Throwable) : ErrorState()
}

/** Where the comment being sent stands: nothing on its way, or waiting for the server. */
enum class CommentReplyState {
    Idle, Submitting
}

/** Whether the comment field takes input: while the user writes, not while a comment is sent. */
enum class ReplyState {
    Replying, Posting
}

/** What a comment being written answers: a comment, or the item itself. */
sealed class ReplyTarget {
    abstract val authorName: String?

    data class Comment(val commentary: Commentary?) : ReplyTarget() {
        override val authorName: String?
            get() = commentary?.authorDisplayName ?: commentary?.authorName
    }

    data class Item(val item: CommentItem) : ReplyTarget() {
        override val authorName: String?
            get() = item.flipAttribution?.authorDisplayName
    }
}
