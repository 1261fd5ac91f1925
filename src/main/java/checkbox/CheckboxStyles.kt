/*
 * Supplies one set of Material check box colours, taken from the design module's colour resources.
 */
package checkbox

import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import design.R

/** The colours of the app's check boxes. */
object CheckboxStyles {
    /**
     * Composable because colorResource reads the current context; the tick is drawn in the screen
     * background colour.
     */
    @Composable
    fun colors(): CheckboxColors = CheckboxDefaults.colors(
        checkedColor = colorResource(R.color.text_primary),
        uncheckedColor = colorResource(R.color.text_secondary),
        checkmarkColor = colorResource(R.color.screen_background),
    )
}
