/*
 * Pairs an overflow menu option type with the callback that runs on the chosen commentary.
 */
package commentary.ui

import com.flipboard.data.models.Commentary

data class OverflowMenuOption(
    val optionType: OverflowMenuOptionType,
    val onAction: (Commentary) -> Unit,
)
