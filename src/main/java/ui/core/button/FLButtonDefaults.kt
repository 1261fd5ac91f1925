/*
 * Gives Compose buttons the app's colours, read from colour resources during composition.
 */
package ui.core.button

import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import ui.core.R

/** The colours of the app's buttons: filled in the button colour, outlined and text buttons in it. */
object FLButtonDefaults {

    /**
     * Filled buttons: button_background behind, button_text for the label.
     */
    @Composable
    fun buttonColors(): ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = colorResource(R.color.button_background),
        contentColor = colorResource(R.color.button_text)
    )

    /**
     * Transparent fill with the label in button_background; the border stays the library default.
     */
    @Composable
    fun outlinedButtonColors(): ButtonColors = ButtonDefaults.outlinedButtonColors(
        backgroundColor = Color.Transparent,
        contentColor = colorResource(R.color.button_background)
    )

    /**
     * Only the label colour is set; the rest keeps the library defaults.
     */
    @Composable
    fun textButtonColors(): ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = colorResource(R.color.button_background)
    )
}
