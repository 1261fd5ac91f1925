/*
 * Renders a MentionText as Compose text in which each found mention trigger is shown as a
 * clickable chip with an avatar and a shortened display name. toMentionParts splits the text into
 * pairs of preceding text and mention. buildAnnotated turns those pairs into an annotated string
 * with inline-content markers keyed by trigger, and generateInlineContent builds the matching map
 * from trigger to a sized chip placeholder. Parts are recomputed when the text changes, and the
 * annotated string and inline content when the parts change. Plain Text is used unless enabled is
 * true and maxLines is finite, in which case ShowMoreText handles collapsing and expanding.
 */
package mentions

import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat
import avatar.Avatar
import resources.R
import app.ui.typography.ShowMoreText
import app.ui.typography.TextStyles
import util.ellipsize

@Composable
fun TextWithMentions(
    mentionsString: MentionText,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.HeadlineStyles.style8,
    color: Color = colorResource(R.color.text_default),
    collapsedHeight: Dp? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    lineHeight: TextUnit = TextUnit.Unspecified,
    onMentionSelected: (Mention) -> Unit,
    avatarSize: Dp = 18.dp,
    background: Color = colorResource(R.color.chip_background),
    chipContentColor: Color = Color.White,
    chipTextStyle: TextStyle = TextStyles.SupportStyles.style1,
    enabled: Boolean = false,
    expanded: Boolean = false,
    onExpand: (() -> Unit)? = null,
    onCollapse: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    val context = LocalContext.current

    // Paint used to measure chip labels
    val mentionFont = remember {
        // The measuring paint uses the chip font at the chip style's font size converted to
        // pixels, so measured widths match the rendered labels.
        val textSize = with(density) { chipTextStyle.fontSize.toPx() }
        Paint().apply {
            typeface = ResourcesCompat.getFont(context, R.font.mention_chip)
            setTextSize(textSize)
        }
    }

    // Keyed on the text string only, so parts are rebuilt when the text changes.
    val parts by remember(mentionsString.text) { mutableStateOf(mentionsString.toMentionParts()) }

    val annotated by remember(parts) { mutableStateOf(parts.buildAnnotated()) }

    // Rebuilt only when the parts change; sizes, colors and the click callback are captured from
    // the composition that built it.
    val inlineContent by remember(parts) {
        mutableStateOf(
            parts.generateInlineContent(
                avatarSize,
                density,
                mentionFont,
                background,
                chipContentColor,
                onMentionSelected,
                chipTextStyle
            )
        )
    }

    // ShowMoreText is used only when enabled is true and a finite line limit is set; otherwise a
    // plain Text clips or overflows as configured.
    if (!enabled || maxLines == Int.MAX_VALUE) {
        Text(
            text = annotated,
            modifier = modifier,
            color = color,
            lineHeight = lineHeight,
            overflow = overflow,
            maxLines = maxLines,
            inlineContent = inlineContent,
            style = style
        )
    } else {
        ShowMoreText(
            text = annotated,
            modifier = modifier,
            inlineTextContent = inlineContent,
            style = style,
            color = color,
            collapsedHeight = collapsedHeight,
            maxLines = maxLines,
            lineHeight = lineHeight,
            expanded = expanded,
            onExpand = onExpand,
            onCollapse = onCollapse
        )
    }
}

private fun List<Pair<String, Mention?>>.buildAnnotated(): AnnotatedString = buildAnnotatedString {
    for ((word, mention) in this@buildAnnotated) {
        // Any case-sensitive copy of this mention's own trigger inside the preceding text is
        // removed, so the trigger appears only as the chip.
        val originalWord = mention?.let { word.replace(it.trigger, "") } ?: word
        append(originalWord)

        mention?.let {
            // The trigger is the inline-content id and must equal the key used in
            // generateInlineContent; mentions sharing a trigger share one entry.
            appendInlineContent(it.trigger, it.displayName)
        }
    }
}

/**
 * The chip height is the avatar size plus 4dp, converted to sp. The width is the measured label
 * width plus that padding plus 24dp. With an 18dp avatar and a 40dp label: height 22dp and width
 * 40 + 22 + 24 = 86dp, both expressed in sp for the Placeholder.
 */
@OptIn(ExperimentalMaterialApi::class)
private fun List<Pair<String, Mention?>>.generateInlineContent(
    chipBorderWidth: Dp,
    density: Density,
    mentionFont: Paint,
    background: Color,
    color: Color,
    onMentionSelected: (Mention) -> Unit,
    style: TextStyle
): Map<String, InlineTextContent> {
    val chipPadding = chipBorderWidth + 4.dp
    val chipHeight = with(density) { chipPadding.toSp() }

    val map = mutableMapOf<String, InlineTextContent>()
    forEach {
        // Pairs without a mention, such as the tail text, produce no chip.
        val mention = it.second ?: return@forEach
        val chipId = mention.trigger
        // The label is limited via ellipsize with 30, and this same string is both measured and
        // displayed.
        val text = ellipsize(mention.displayName, 30)

        val rect = Rect()
        // getTextBounds yields the label's pixel bounds in the chip font, and its width drives the
        // placeholder width.
        mentionFont.getTextBounds(text, 0, text.length, rect)
        // Label width plus avatar and padding
        val dpSize = with(density) { (rect.width().toDp() + chipPadding + 24.dp).toSp() }
        val placeHolder = Placeholder(
            width = dpSize,
            height = chipHeight,
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center
        )

        // A later mention with the same trigger overwrites the earlier entry.
        map[chipId] = InlineTextContent(placeHolder) {
            Chip(
                onClick = {
                    onMentionSelected(mention)
                },
                colors = ChipDefaults.chipColors(
                    backgroundColor = background,
                    contentColor = color
                ),
                leadingIcon = {
                    Avatar(chipBorderWidth, mention.displayName, mention.imageUrl, circular = true)
                }
            ) {
                // The label is kept to one line so it stays within the fixed placeholder height.
                Text(
                    text = text,
                    maxLines = 1,
                    style = style
                )
            }
        }
    }

    return map
}

/** Splits the text into the pieces before each mention, paired with that mention; the tail has none. */
private fun MentionText.toMentionParts(): List<Pair<String, Mention?>> {
    val str = text

    val startingSlots = ArrayList<Triple<Int, Int, Mention>>()
    val result = ArrayList<Pair<String, Mention?>>()

    mentions.forEach { mention ->
        val trigger = mention.trigger
        // Only the first case-insensitive occurrence of each trigger is used; triggers that are
        // not found are dropped.
        val currentIndex = str.indexOf(trigger, ignoreCase = true)
        if (currentIndex >= 0) {
            // Stores the start, the exclusive end and the mention.
            startingSlots.add(Triple(currentIndex, currentIndex + trigger.length, mention))
        }
    }

    if (startingSlots.size > 1) {
        // Sorting by start index puts the slots in text order regardless of the order of the
        // mentions list.
        startingSlots.sortWith(compareBy { it.first })
    }

    var lastEndingIndex = 0
    startingSlots.forEach { (start, end, mention) ->
        // A trigger that starts inside the previous one is skipped.
        if (start < lastEndingIndex) return@forEach
        // For "hi @ann and @bob" the sorted slots (3,7) and (12,16) give ("hi ", ann) and (" and
        // ", bob), and lastEndingIndex ends at 16.
        val format = str.substring(lastEndingIndex, start)
        result.add(Pair(format, mention))
        lastEndingIndex = end
    }

    // A tail pair is added only when text remains after the last trigger, so empty text yields an
    // empty list.
    if (lastEndingIndex < str.length) {
        val format = str.substring(lastEndingIndex, str.length)
        result.add(Pair(format, null))
    }
    return result
}
