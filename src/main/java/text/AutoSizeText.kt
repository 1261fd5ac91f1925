package text

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * [text] in the largest size from [maxFontSize] down to [minFontSize] (in steps of 2 sp) at which
 * it fits the width and, when given, [maxHeight], in at most [maxLines] lines; at the smallest size
 * longer text is cut with an ellipsis. Lines are [lineSpacingMultiplier] times the font size apart.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AutoSizeText(
    text: String,
    minFontSize: TextUnit,
    modifier: Modifier = Modifier,
    maxHeight: Dp? = null,
    color: Color = Color.Unspecified,
    style: TextStyle = TextStyle.Default,
    maxFontSize: TextUnit = style.fontSize,
    maxLines: Int = Int.MAX_VALUE,
    lineSpacingMultiplier: Float = 1f,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    BoxWithConstraints(modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        val widthPx = constraints.maxWidth
        val heightPx = maxHeight?.let { with(density) { it.roundToPx() } } ?: constraints.maxHeight
        var size = maxFontSize.value
        val min = minFontSize.value
        while (size > min) {
            val candidate = style.copy(fontSize = size.sp, lineHeight = (size * lineSpacingMultiplier).sp)
            val layout = measurer.measure(text, candidate, maxLines = maxLines, constraints = Constraints(maxWidth = widthPx))
            if (!layout.hasVisualOverflow && layout.size.height <= heightPx) {
                break
            }
            size -= 2f
        }
        size = size.coerceAtLeast(min)
        Text(
            text,
            color = color,
            style = style.copy(fontSize = size.sp, lineHeight = (size * lineSpacingMultiplier).sp),
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
