package app.ui.typography

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * A text cut to maxLines (and to collapsedHeight, when given) with an ellipsis; a tap on a cut text
 * shows all of it, and a tap on the whole text cuts it again. onExpand and onCollapse report the
 * taps. expanded is where the text starts.
 */
@Composable
fun ShowMoreText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    inlineTextContent: Map<String, InlineTextContent> = emptyMap(),
    style: TextStyle = TextStyle.Default,
    color: Color = Color.Unspecified,
    collapsedHeight: Dp? = null,
    maxLines: Int = Int.MAX_VALUE,
    lineHeight: TextUnit = TextUnit.Unspecified,
    expanded: Boolean = false,
    onExpand: (() -> Unit)? = null,
    onCollapse: (() -> Unit)? = null,
) {
    var isExpanded by remember(expanded) { mutableStateOf(expanded) }
    var isCut by remember(text) { mutableStateOf(false) }
    var textModifier = modifier
    if (!isExpanded && collapsedHeight != null) textModifier = textModifier.heightIn(max = collapsedHeight)
    if (isExpanded || isCut) {
        textModifier = textModifier.clickable {
            isExpanded = !isExpanded
            if (isExpanded) onExpand?.invoke() else onCollapse?.invoke()
        }
    }
    Text(
        text = text,
        modifier = textModifier,
        color = color,
        lineHeight = lineHeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = if (isExpanded) Int.MAX_VALUE else maxLines,
        inlineContent = inlineTextContent,
        onTextLayout = { result -> if (!isExpanded) isCut = result.hasVisualOverflow },
        style = style,
    )
}
