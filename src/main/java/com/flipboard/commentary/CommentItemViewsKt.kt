/*
 * Builds the Compose pieces of a comment thread. These are a single comment row with avatar, name,
 * time, reply and overflow controls and a mention-aware body; a banner naming the person being
 * replied to; a singular or plural comment count; and the input bar with a mention-aware field and
 * a post button. Nearly all state lives with the caller and is passed in as values and callbacks.
 * The one piece of mutable local state is the input bar's hasText flag, which sets how the post
 * button looks.
 */
package com.flipboard.commentary

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import avatar.Avatar

import buttons.CommentaryIconButton
import buttons.CommentaryPrimaryCelledButton

import coil.ImageLoader

import com.flipboard.data.models.Commentary

import commentary.ui.CommentaryCountText
import commentary.ui.JImageGroupProvider
import commentary.ui.OverflowMenu
import commentary.ui.OverflowMenuOption
import commentary.ui.ReplyActions

import app.time.DateFormatter

import mentions.TextFieldWithMentions
import mentions.TextWithMentions

import mentions.Mention
import mentions.MentionText

import resources.R

import app.ui.typography.CommentaryTypographyTokens

/**
 * Draws one comment row. The caller passes in focused, which sets the reply control's replying
 * look, and enableComments, which decides whether reply controls appear at all. Every click is
 * forwarded through a callback.
 */
@ExperimentalFoundationApi
@Composable
fun CommentaryItem(
    commentary: Commentary,
    serviceId: String,
    enableComments: Boolean,
    focused: Boolean,
    overflowOptions: List<OverflowMenuOption>,
    onReplySelect: () -> Unit,
    onReplyUnselect: () -> Unit,
    onClickAuthor: () -> Unit,
    onMentionSelected: (Mention) -> Unit
) {
    // IntrinsicSize.Min makes the row only as tall as its content needs. Without it, the
    // fillMaxHeight reply rule below could stretch to the full height constraint instead of
    // matching the comment's height.
    Row(
        Modifier
            .height(IntrinsicSize.Min)
            .fillMaxWidth()
            .background(colorResource(R.color.commentary_content_surface))
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // A comment that is a reply gets a 2dp vertical rule and then a 16dp gap. This shifts its
        // content 18dp further in than a top-level comment.
        if (commentary.repliedTo) {
            Spacer(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(2.dp)
                    .background(colorResource(R.color.commentary_detail_3))
            )
            Spacer(modifier = Modifier.width(16.dp))
        }
        Column(
            modifier = Modifier.padding(vertical = 4.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When authorName is null the avatar gets an empty name, and when authorImage is
                // null it gets no URL. The error and placeholder images both depend only on
                // serviceId.
                Avatar(
                    size = 32.dp,
                    name = commentary.authorName ?: "",
                    imageUrl = commentary.authorImage?.url,
                    errorImageResId = JImageGroupProvider.getImageResFromIdentifier(
                        serviceId
                    ),
                    placeholderResId = JImageGroupProvider.getProfileAvatarPlaceholderImageResId(
                        serviceId
                    ),
                    borderColor = colorResource(R.color.commentary_avatar_border),
                    borderWidth = 0.75.dp,
                    onClick = onClickAuthor
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Weight 1f gives the name and date column whatever width the avatar and buttons
                // leave. A long name then ends in an ellipsis on one line instead of pushing the
                // buttons out of the row.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = commentary.authorName ?: "",
                        modifier = Modifier.clickable(onClick = onClickAuthor),
                        color = colorResource(R.color.commentary_primary_text),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = CommentaryTypographyTokens.Bold.PrimaryBody
                    )
                    // A null commentDate shows as an empty string, so the row keeps the same
                    // layout with or without a time.
                    Text(
                        commentary.commentDate?.let { DateFormatter.formatTimestamp(it, LocalContext.current, false) } ?: "",
                        color = colorResource(R.color.commentary_secondary_text),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = CommentaryTypographyTokens.Regular.SecondaryBody
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The reply control and its trailing 8dp spacer are left out together. This way no
                // empty gap remains before the overflow menu when comments are disabled.
                if (enableComments) {
                    ReplyActions(
                        modifier = Modifier.size(32.dp),
                        isReplying = focused,
                        tint = colorResource(R.color.commentary_secondary_icon),
                        onReplySelected = onReplySelect,
                        onRemoveReplySelected = onReplyUnselect
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // The overflow menu is shown whatever enableComments is. The caller's
                // overflowOptions decide what it offers.
                OverflowMenu(
                    modifier = Modifier.size(32.dp),
                    tint = colorResource(R.color.commentary_secondary_icon),
                    commentary = commentary,
                    overflowOptions = overflowOptions
                )
            }
            // The mention text is parsed once for this slot in the composition. remember is keyed
            // on commentary, so a different commentary passed here later is parsed again.
            val mentions = remember(commentary) {
                MentionText.from(commentary)
            }
            // The parsed mention text is drawn 8dp below the header row. A tap on a mention is
            // passed straight to onMentionSelected.
            TextWithMentions(
                mentionsString = mentions,
                modifier = Modifier.padding(top = 8.dp),
                style = CommentaryTypographyTokens.Regular.PrimaryBody,
                color = colorResource(R.color.commentary_primary_text),
                onMentionSelected = onMentionSelected,
                background = colorResource(R.color.commentary_primary_icon)
            )
        }
    }
}

/**
 * Shows a one-line strip with a close icon and a "replying to" label. Its background uses the same
 * detail color as the reply rule in CommentaryItem.
 */
@Composable
fun ReplyContextBanner(
    replyingToName: String,
    onReplyCancelled: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.commentary_detail_3)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tapping the close icon only calls onReplyCancelled. Clearing the reply state is up to
        // the caller.
        CommentaryIconButton(
            painter = painterResource(id = R.drawable.ic_x),
            onClick = { onReplyCancelled() },
            width = 36.dp,
            height = 20.dp,
            tint = colorResource(R.color.commentary_primary_icon)
        )
        // The start padding is 0, so the text sits right against the 36dp-wide icon button. The
        // other sides get 8dp.
        Text(
            modifier = Modifier.padding(
                start = 0.dp,
                top = 8.dp,
                end = 8.dp,
                bottom = 8.dp
            ),
            text = stringResource(id = R.string.commentary_replying_to, replyingToName),
            color = colorResource(R.color.commentary_tertiary_text),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = CommentaryTypographyTokens.Regular.TertiaryBody,
        )
    }
}

/**
 * Only a count of exactly 1 uses the singular string. Any other count uses the plural one, for
 * example 0 gives the plural form and 1 the singular. The count is also passed as the format
 * argument.
 */
@Composable
fun CommentCount(
    count: Int
) {
   val key = if (count == 1) R.string.commentary_comment_count_format else R.string.commentary_comment_count_format_plural
   CommentaryCountText(stringResource(key, count))
}

/**
 * Draws the comment input bar: a mention-aware text field and a post button inside a rounded,
 * bordered box. Text changes, mention changes, the created EditText and post clicks are all
 * reported to the caller.
 */
@ExperimentalComposeUiApi
@Composable
fun CommentInputField(
   replyState: ReplyState,
   enableComments: Boolean,
   showCursor: Boolean,
   currentMentions: List<Mention>,
   imageLoader: ImageLoader,
   maxLines: Int = 10,
   getMentionsString: () -> MentionText,
   onCommentUpdated: (String) -> Unit,
   onMentionUpdated: (Boolean) -> Unit,
   onPostComment: () -> Unit,
   onEditTextCreated: (AppCompatEditText) -> Unit,
) {
   // hasText reads getMentionsString only on the first composition, because remember has no key.
   // After that it changes only in onValueChange, so text set from outside without a value change
   // leaves it unchanged.
   val hasText = remember {
      mutableStateOf(getMentionsString().text.isNotEmpty())
   }
   Box(
      Modifier
         .wrapContentHeight()
         .fillMaxWidth()
         .background(colorResource(R.color.commentary_input_background))
         .padding(8.dp)
   ) {
      Row(
         verticalAlignment = Alignment.CenterVertically,
         modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .border(
               width = 1.dp,
               color = colorResource(R.color.commentary_detail_2),
               shape = RoundedCornerShape(4.dp)
            )
            .background(colorResource(R.color.commentary_content_surface))
      ) {
         // The field can take focus only while replyState is Replying. Separately, enableComments
         // controls whether it is enabled, and the EditText it creates is handed to
         // onEditTextCreated.
         TextFieldWithMentions(
            modifier = Modifier
               .weight(1f, fill = true)
               .padding(start = 8.dp),
            enabled = enableComments,
            imageLoader = imageLoader,
            isFocusable = replyState == ReplyState.Replying,
            hint = stringResource(id = R.string.commentary_show_original_comments),
            maxLines = maxLines,
            mentions = currentMentions,
            getCurrentMentionString = getMentionsString,
            onValueChange = {
               onCommentUpdated(it)
               hasText.value = it.isNotEmpty()
            },
            onMentionUpdated = onMentionUpdated,
            factory = onEditTextCreated
         )
         // enabled comes from showCursor and active comes from hasText, and the two are set
         // separately. The button can therefore be enabled while inactive, for example when the
         // field is empty but showCursor is true.
         CommentaryPrimaryCelledButton(
            title = stringResource(id = R.string.commentary_feed_share),
            onClick = { onPostComment() },
            modifier = Modifier.padding(horizontal = 8.dp),
            enabled = showCursor,
            active = hasText.value
         )
      }
   }
}
