package ui.core.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.typography.TextStyles
import ui.core.R

/**
 * The color parameter sets the text colour directly and overrides the content colour in colors for
 * the label.
 */
@Composable
fun ButtonM3(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.button_text),
    textStyle: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp
    ),
    colors: ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = colorResource(R.color.button_background),
        contentColor = colorResource(R.color.button_text)
    )
) {
    // fillMaxWidth is appended after the caller's modifier, so this button always spans the width
    // available to it. A 50 percent corner gives a pill shape; for example, a 40dp-tall button
    // gets 20dp corners.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(50),
        colors = colors
    ) {
        Text(
            text = text,
            color = color,
            style = textStyle
        )
    }
}

/**
 * This wraps the Material Button with the FLButtonDefaults colours and the theme's medium shape as
 * defaults.
 */
@Composable
fun FLButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = FLButtonDefaults.buttonColors(),
    shape: Shape = MaterialTheme.shapes.medium
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = colors
    ) {
        Text(text = text)
    }
}

/**
 * Button that shows a progress spinner while loading.
 * With spinnerBesideText the spinner is drawn next to the text, otherwise the text is hidden and the spinner is drawn in its place.
 * */
@Composable
fun FLButtonWithLoading(
    text: String,
    textStyle: TextStyle = TextStyles.CaptionStyle.style1,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    spinnerBesideText: Boolean = false,
    enabled: Boolean = true,
    spinnerSize: Dp = 12.dp,
    colors: ButtonColors = FLButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
) {
    // The colour is read once from the enabled state and shared by text and spinner, so both
    // change together when the button is disabled.
    val contentColor = colors.contentColor(enabled).value
    // The modifier order matters. The clip comes first so the background is rounded. The clickable
    // comes before the padding, so the padded area also takes clicks.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(colors.backgroundColor(enabled).value)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // Beside mode puts the spinner before the text and a matching spacer after it. Overlay
        // mode stacks the spinner on the hidden text instead.
        if (spinnerBesideText) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(spinnerSize),
                        color = contentColor,
                        strokeWidth = 2.dp
                    )
                } else {
                    // When idle, this spacer reserves the spinner's width, so the button's size
                    // and the text's position stay the same when loading toggles.
                    Spacer(modifier = Modifier.size(spinnerSize))
                }
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = contentColor,
                    style = textStyle
                )
                // Keeps the text centered against the spinner on the other side
                Spacer(modifier = Modifier.size(spinnerSize))
            }
        } else {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = text,
                    color = if (loading) Color.Transparent else contentColor,
                    style = textStyle
                )
                // This is drawn after the text inside a centred Box, so it sits over the hidden
                // label's centre.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(spinnerSize),
                        color = contentColor,
                        strokeWidth = 2.dp
                    )
                }
            }
        }
    }
}

/**
 * Default Icon button with simple icon
 * @param imageVector: Image vector to be used for icon
 * @param onClick: Click listener for button
 * @param modifier: Modifier to be applied to the button
 * @param iconModifier: Modifier to be applied to the icon
 * @param enabled: Enabled state for button
 * @param contentDescription: Content description for icon
 * @param tint: Tint color for icon
 * */

@Composable
fun FLIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String = "",
    tint: Color = colorResource(R.color.icon_tint)
) {
    // An explicit tint bypasses the content alpha that IconButton applies when disabled. The
    // disabled alpha is therefore applied here by hand.
    val iconTint = if (enabled) tint else tint.copy(alpha = ContentAlpha.disabled)
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = iconModifier,
            tint = iconTint
        )
    }
}

/**
 * Icon button with tinted background and colored icon
 * @param imageVector: Image vector to be used for icon
 * @param onClick: Click listener for button
 * @param modifier: Modifier to be applied to the button
 * @param backgroundColor: Background color of the button
 * @param size: Size of the button
 * @param iconSize: Size of icon
 * @param cornerRadius: Corner radius of the button background
 * @param enabled: Enabled state for button
 * @param contentDescription: Content description for icon
 * @param tint: Tint color for icon
 * */

@Composable
fun FLIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = colorResource(R.color.icon_background),
    size: Dp = 48.dp,
    iconSize: Dp = 24.dp,
    cornerRadius: Dp = 6.dp,
    enabled: Boolean = true,
    contentDescription: String = "",
    tint: Color = colorResource(R.color.icon_tint)
) {
    val iconTint = if (enabled) tint else tint.copy(alpha = ContentAlpha.disabled)
    // The Box is sized before drawing the background, so the rounded background fills exactly size
    // by size. Role.Button gives the plain Box button semantics for accessibility services.
    Box(
        modifier = modifier
            .size(size)
            .background(backgroundColor, RoundedCornerShape(cornerRadius))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = iconTint
        )
    }
}

/**
 * Icon button with drawable resource
 * @param iconRes: Drawable resource to be used for icon
 * @param onClick: Click listener for button
 * @param modifier: Modifier to be applied to the button
 * @param enabled: Enabled state for button
 * @param contentDescription: Content description for icon
 * @param tint: Tint color for icon
 * */

@Composable
fun FLIconButton(
    iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String = "",
    tint: Color = colorResource(R.color.icon_tint)
) {
    // Unlike the other overloads, the tint is passed as given. Disabling the button does not dim
    // this icon.
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = tint
        )
    }
}

/**
 * Icon button with painter object (for svg images)
 * @param painter: Painter object to be used for icon
 * @param onClick: Click listener for button
 * @param modifier: Modifier to be applied to the button
 * @param backgroundColor: Background color of the button, none when null
 * @param size: Size of the button
 * @param iconSize: Size of icon
 * @param cornerRadius: Corner radius of the button background
 * @param enabled: Enabled state for button
 * @param contentDescription: Content description for icon
 * @param tint: Tint color for icon
 * */

@Composable
fun FLIconButton(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    size: Dp = 48.dp,
    iconSize: Dp = 24.dp,
    cornerRadius: Dp = 6.dp,
    enabled: Boolean = true,
    contentDescription: String = "",
    tint: Color = colorResource(R.color.icon_tint)
) {
    val iconTint = if (enabled) tint else tint.copy(alpha = ContentAlpha.disabled)
    // The size is applied before the optional background, so the button keeps its size-by-size
    // footprint and click area even when no background is drawn.
    val sizedModifier = modifier.size(size)
    Box(
        modifier = (if (backgroundColor != null) {
            // The shape is passed to background only, so the rounded corners affect drawing and do
            // not clip the content or the click area.
            sizedModifier.background(backgroundColor, RoundedCornerShape(cornerRadius))
        } else {
            sizedModifier
        }).clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = iconTint
        )
    }
}

@Composable
fun FLOutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = FLButtonDefaults.outlinedButtonColors()
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors
    ) {
        Text(text = text)
    }
}

@Composable
fun FLTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = FLButtonDefaults.textButtonColors(),
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors
    ) {
        Text(text = text)
    }
}
