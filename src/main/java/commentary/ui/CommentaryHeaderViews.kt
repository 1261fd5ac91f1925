/*
 * Compose headers for a commentary screen: a context-item card with an optional thumbnail and two
 * one-line texts, a status block with mention-aware text, and an attribution block with caption,
 * avatar, author/magazine line, date and action buttons. Background and text colors in the status
 * and attribution views are chosen from flags on the data, mainly contextItemIsStatus and
 * isContextItem. FlipAttributionWithCaption gets its author/magazine line from the private
 * buildAttributionText. That helper marks character ranges with "link" annotations named "author"
 * and "magazine", and the click handler reads those same annotations back to route taps.
 */
package commentary.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.R
import avatar.Avatar
import app.ui.typography.AppTypography
import app.util.formatLong
import coil.compose.AsyncImage
import coil.request.ImageRequest
import mentions.Mention as LocalMention
import mentions.MentionText
import mentions.TextWithMentions

@Composable
fun ContextItemHeader(contextItem: ContextItem) {
    Column(
        Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .background(colorResource(R.color.item_background))
            .padding(16.dp)
    ) {
        Row(
            Modifier
                .wrapContentHeight()
                .fillMaxWidth()
        ) {
            // The thumbnail and its trailing spacer sit inside the same let, so a null headline
            // removes both and the text column starts flush at the left padding.
            contextItem.headline?.let { headline ->
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(headline)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Column(verticalArrangement = Arrangement.Center) {
                // The 4dp spacer belongs to the subheadline, so a lone body line gets no empty gap
                // above it.
                contextItem.subheadline?.let { subHeadline ->
                    Text(
                        text = subHeadline,
                        color = colorResource(R.color.primary_text),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.Title.small,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                }
                contextItem.body?.let { body ->
                    Text(
                        text = body,
                        color = colorResource(R.color.secondary_text),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.Body.small,
                    )
                }
            }
        }
    }
}

@Composable
fun ContextStatusHeader(
    contextItem: ContextItem,
    hideStatus: Boolean,
    onMentionSelected: (mention: LocalMention) -> Unit
) {
    Column(
        Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .background(colorResource(R.color.status_background))
            .padding(16.dp)
    ) {
        // MentionText.create combines the status with the item's mentions so TextWithMentions can
        // draw them with the status_mention background and report taps through onMentionSelected.
        // The expanded flag comes from the hideStatus parameter, not from the item.
        contextItem.status?.let { status ->
            TextWithMentions(
                mentionsString = MentionText.create(status, contextItem.mentions),
                style = AppTypography.Title.medium,
                color = colorResource(R.color.primary_text),
                maxLines = 5,
                onMentionSelected = onMentionSelected,
                background = colorResource(R.color.status_mention),
                enabled = true,
                expanded = hideStatus
            )
        }
        // The body line and its spacer appear only when the item's own hideStatus flag is false,
        // which is separate from the hideStatus parameter passed in.
        contextItem.body?.let { body ->
            if (!contextItem.hideStatus) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = body,
                    color = colorResource(R.color.status_secondary_text),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Body.small,
                )
            }
        }
    }
}

@Composable
fun FlipAttributionWithCaption(
    flipAttribution: FlipAttribution,
    serviceId: String,
    showCaption: Boolean,
    isContextPage: Boolean,
    showOverflow: Boolean,
    overflowOptions: List<OverflowMenuOption>,
    onReplySelect: () -> Unit,
    onReplyUnselect: () -> Unit,
    onClickAuthor: () -> Unit,
    onClickMagazine: () -> Unit,
    onMentionSelected: (mention: LocalMention) -> Unit
) {
    // Three background cases: a status that is itself the context item uses status_background, a
    // status shown as a caption uses status_caption_background, and every non-status attribution
    // uses caption_background.
    val backgroundColor = when {
        flipAttribution.contextItemIsStatus ->
            if (flipAttribution.isContextItem) R.color.status_background
            else R.color.status_caption_background
        else -> R.color.caption_background
    }
    Column(
        Modifier
            .fillMaxWidth()
            .background(colorResource(backgroundColor))
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        val statusTint = colorResource(
            if (flipAttribution.contextItemIsStatus) R.color.primary_text
            else R.color.caption_text
        )
        // The caption is drawn only when it exists and the attribution is not the context item
        // itself. Its mentions come from sectionLinks, and the 12dp gap below it is added only
        // together with the caption.
        if (flipAttribution.captionText != null && !flipAttribution.isContextItem) {
            TextWithMentions(
                mentionsString = MentionText.create(
                    flipAttribution.captionText,
                    flipAttribution.sectionLinks
                ),
                style = AppTypography.Body.small,
                color = statusTint,
                maxLines = 5,
                onMentionSelected = onMentionSelected,
                background = colorResource(
                    if (flipAttribution.contextItemIsStatus) R.color.status_caption_mention
                    else R.color.caption_mention
                ),
                enabled = true,
                expanded = showCaption
            )
            Spacer(modifier = Modifier.height(12.dp))
        }
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // A missing author name becomes an empty string for the avatar. The avatar colors are
            // keyed by serviceId, and tapping it calls the same onClickAuthor used by the author
            // link.
            Avatar(
                size = 40.dp,
                name = flipAttribution.authorDisplayName ?: "",
                imageUrl = flipAttribution.authorAvatarUrl,
                color = AttributionColors.color(serviceId),
                textColor = AttributionColors.textColor(serviceId),
                borderColor = colorResource(R.color.avatar_border),
                onClick = onClickAuthor
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) lets the text column take all leftover width, which keeps the reply and
            // overflow buttons pinned to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                val context = LocalContext.current
                val attributionText = flipAttribution.buildAttributionText(
                    context,
                    colorResource(
                        if (flipAttribution.contextItemIsStatus) R.color.status_secondary_text
                        else R.color.caption_secondary_text
                    )
                )
                // buildAttributionText returns null when there is no usable author name, and then
                // no attribution line is shown.
                attributionText?.let {
                    // A tap looks up the "link" annotation at the tapped character offset.
                    // "author" and "magazine" route to their callbacks, and taps outside any
                    // annotated range do nothing.
                    ClickableText(
                        text = attributionText,
                        style = AppTypography.Label.medium.copy(color = statusTint),
                        onClick = { offset ->
                            val annotation =
                                it.getStringAnnotations("link", offset, offset).firstOrNull()
                            when (annotation?.item) {
                                "author" -> onClickAuthor.invoke()
                                "magazine" -> onClickMagazine.invoke()
                                else -> {
                                }
                            }
                        }
                    )
                }
                // formatLong is called with false. A null dateCreated yields no date line.
                val date = flipAttribution.dateCreated?.formatLong(LocalContext.current, false)
                date?.let {
                    Text(
                        text = it,
                        color = colorResource(
                            if (flipAttribution.contextItemIsStatus) {
                                // Date color follows the same three cases as the background:
                                // status context item, status caption, or plain caption.
                                if (flipAttribution.isContextItem) R.color.status_date_text
                                else R.color.status_secondary_text
                            } else R.color.caption_secondary_text
                        ),
                        style = AppTypography.Body.xSmall,
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Reply actions appear only on the context page, and showOverflow is passed in as
            // their replying state. The spacer that follows is added either way.
            if (isContextPage) {
                ReplyActions(
                    modifier = Modifier.size(32.dp),
                    isReplying = showOverflow,
                    tint = statusTint,
                    onReplySelected = onReplySelect,
                    onRemoveReplySelected = onReplyUnselect
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            // The overflow menu is always rendered, with a null commentary and the options
            // supplied by the caller.
            OverflowMenu(
                modifier = Modifier.size(32.dp),
                tint = statusTint,
                commentary = null,
                overflowOptions = overflowOptions
            )
        }
    }
}

/**
 * Builds the clickable "author … magazine" line. With no usable magazine title it returns just the
 * author name, tagged as a link. With both names present it formats the string resource and tags
 * the author range, the middle text and the magazine range. The result is null only when the
 * author name is null or blank.
 */
private fun FlipAttribution.buildAttributionText(
    context: Context,
    dateColor: Color
): AnnotatedString? {
    return when {
        // A blank author yields null even if a magazine title exists. A blank magazine with a
        // valid author falls through to the author-only text.
        targetMagazineTitle.isNullOrBlank() ||
                authorDisplayName.isNullOrBlank() ->
            authorDisplayName?.takeIf { it.isNotBlank() }?.let {
                AnnotatedString.Builder().apply {
                    append(it)
                    addStringAnnotation(
                        tag = "link",
                        annotation = "author",
                        start = 0,
                        end = it.length
                    )
                }.toAnnotatedString()
            }
        else -> {
            // Both names are known non-blank here. The resource string receives the author name
            // first and the magazine title second.
            val attributionText =
                context.getString(
                    R.string.attribution_text,
                    authorDisplayName,
                    targetMagazineTitle
                )
            AnnotatedString.Builder(
                text = attributionText
            ).apply {
                // The author range is fixed at 0 to the name's length, so the layout expects the
                // formatted text to begin with the author name.
                addStringAnnotation(
                    tag = "link",
                    annotation = "author",
                    start = 0,
                    end = authorDisplayName.length
                )
                // The text between the author name and the magazine title gets its own color
                val startPosition = attributionText.lastIndexOf(targetMagazineTitle).let { idx ->
                    addStyle(
                        style = SpanStyle(color = dateColor),
                        start = attributionText.indexOf(authorDisplayName)
                            .plus(authorDisplayName.length),
                        end = idx
                    )
                    // The index found with lastIndexOf both ends the colored middle span and
                    // starts the magazine link. For example, if the text formatted to "Ann into
                    // Tech", the author link would cover 0–3, the recolored middle 3–9, and the
                    // magazine link 9–13.
                    idx
                }
                // The magazine link runs to the end of the formatted text, so anything after the
                // title is also clickable as the magazine.
                addStringAnnotation(
                    tag = "link",
                    annotation = "magazine",
                    start = startPosition,
                    end = attributionText.length
                )

            }.toAnnotatedString()
        }
    }
}
