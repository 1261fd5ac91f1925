package app.ui.textfield

import androidx.compose.material.ContentAlpha
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.ui.R

/**
 * Helper composables that provide default object values specific to [FLTextField].
 */
object FLTextFieldDefaults {
    /**
     * Creates a [TextFieldColors] that uses [stickyColor] for the input text, cursor, indicator,
     * label and placeholder, and the error color for the error states.
     *
     * @param stickyColor the base color used inside of the text field
     */
    @Composable
    public fun getColors(stickyColor: Color): TextFieldColors =
        TextFieldDefaults.textFieldColors(
            textColor = stickyColor,
            cursorColor = stickyColor,
            focusedIndicatorColor = stickyColor,
            unfocusedIndicatorColor = stickyColor.copy(alpha = ContentAlpha.medium),
            disabledIndicatorColor = stickyColor.copy(alpha = ContentAlpha.disabled),
            focusedLabelColor = stickyColor,
            unfocusedLabelColor = stickyColor.copy(alpha = ContentAlpha.medium),
            disabledLabelColor = stickyColor.copy(alpha = ContentAlpha.disabled),
            placeholderColor = stickyColor,
            disabledPlaceholderColor = stickyColor.copy(alpha = ContentAlpha.disabled),
            errorLabelColor = colorResource(R.color.error),
            errorIndicatorColor = colorResource(R.color.error),
            errorCursorColor = colorResource(R.color.error)
        )

    /**
     * [TextFieldColors] based on the tertiary color.
     */
    public val colorsTertiary: TextFieldColors
        @Composable
        get() = getColors(stickyColor = colorResource(R.color.tertiary))
}
