package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** The Material theme of the app's Compose screens, light or dark with the system. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = if (isSystemInDarkTheme()) darkColors() else lightColors(),
    ) {
        // Text and icons without a colour of their own take the one on the theme's background (light at night).
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onBackground, content = content)
    }
}

/** The largest font scale small labels follow; larger system font scales stop at this. */
private const val MAX_FONT_SCALE = 1.3f

/**
 * This many sp, following the user's font scale up to MAX_FONT_SCALE, so labels in fixed-size
 * places (such as the counts beside action buttons) keep fitting.
 */
@Composable
fun Int.scaledSp(): TextUnit {
    val fontScale = LocalDensity.current.fontScale
    return (this * minOf(fontScale, MAX_FONT_SCALE) / fontScale).sp
}
