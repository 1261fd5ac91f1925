package buttons

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ui.core.R
import ui.core.button.FLButtonWithLoading
import ui.core.button.FLIconButton

// The design system's buttons under the names the screens use; they are the core buttons of
// ui.core.button.

/**
 * An icon button. With a background colour it is a filled square of size with rounded corners and
 * an icon of iconSize; without one, a plain icon button.
 */
@Composable
fun VectorIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    size: Dp? = null,
    iconSize: Dp? = null,
    cornerRadius: Dp? = null,
    enabled: Boolean = true,
    contentDescription: String = "",
    tint: Color = colorResource(R.color.icon_tint),
) {
    if (backgroundColor == null) {
        FLIconButton(imageVector, onClick, modifier, Modifier, enabled, contentDescription, tint)
    } else {
        FLIconButton(
            imageVector = imageVector,
            onClick = onClick,
            modifier = modifier,
            backgroundColor = backgroundColor,
            size = size ?: ICON_BUTTON_SIZE,
            iconSize = iconSize ?: ICON_SIZE,
            cornerRadius = cornerRadius ?: CORNER_RADIUS,
            enabled = enabled,
            contentDescription = contentDescription,
            tint = tint,
        )
    }
}

/** A plain icon button. */
@Composable
fun SimpleIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    tint: Color = colorResource(R.color.icon_tint),
) {
    FLIconButton(imageVector, onClick, Modifier, Modifier, true, "", tint)
}

/** An icon button showing a drawable resource. */
@Composable
fun ResourceIconButton(
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String = "",
    tint: Color = colorResource(R.color.icon_tint),
) {
    FLIconButton(iconRes, onClick, modifier, enabled, contentDescription, tint)
}

/** A filled square icon button showing a painter. */
@Composable
fun PainterIconButton(
    painter: Painter,
    onClick: () -> Unit,
    backgroundColor: Color? = null,
    size: Dp = ICON_BUTTON_SIZE,
    iconSize: Dp = ICON_SIZE,
    cornerRadius: Dp = CORNER_RADIUS,
    enabled: Boolean = true,
    tint: Color = colorResource(R.color.icon_tint),
    modifier: Modifier = Modifier,
) {
    FLIconButton(painter, onClick, modifier, backgroundColor, size, iconSize, cornerRadius, enabled, "", tint)
}

/** The main button of a screen; while loading it shows a spinner in place of its text. */
@Composable
fun ActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
) {
    FLButtonWithLoading(text = text, onClick = onClick, modifier = modifier, loading = isLoading, enabled = isEnabled)
}

private val ICON_BUTTON_SIZE = 48.dp
private val ICON_SIZE = 24.dp
private val CORNER_RADIUS = 6.dp
