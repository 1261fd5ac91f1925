package com.flipboard.commentary

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import coil.ImageLoader
import mentions.Mention
import mentions.MentionText

/**
 * The bar a comment is written in: the mention text field and its post button. Posting hands the
 * text to onSubmit, then empties the field and ends the reply; while a comment is being sent the
 * field takes no input and the button no taps.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CommentReplyBar(
    commentReplyState: CommentReplyState,
    mentionText: MentionText,
    replyInProgress: Boolean,
    currentMentions: List<Mention>,
    imageLoader: ImageLoader,
    maxLines: Int,
    onTextChanged: (String) -> Unit,
    onSubmit: (MentionText) -> Unit,
    onClearReplyTarget: () -> Unit,
    onClearText: () -> Unit,
    onEditTextCreated: (AppCompatEditText) -> Unit,
) {
    CommentInputField(
        replyState = if (commentReplyState == CommentReplyState.Submitting) ReplyState.Posting else ReplyState.Replying,
        enableComments = true,
        showCursor = !replyInProgress,
        currentMentions = currentMentions,
        imageLoader = imageLoader,
        maxLines = maxLines,
        getMentionsString = { mentionText },
        onCommentUpdated = onTextChanged,
        // Suggestions follow the text itself, through onTextChanged
        onMentionUpdated = {},
        onPostComment = {
            onSubmit(mentionText)
            onClearText()
            onClearReplyTarget()
        },
        onEditTextCreated = onEditTextCreated,
    )
}
