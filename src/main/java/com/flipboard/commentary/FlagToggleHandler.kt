package com.flipboard.commentary

/**
 * Forwards flag toggles to the mentions view model.
 */
internal class FlagToggleHandler(
    private val sheet: CommentaryComposeBottomSheet
) : Function1<Boolean, Unit> {
    /**
     * Both true and false are forwarded unchanged to the mentions model.
     */
    override fun invoke(v: Boolean) = sheet.mentionsViewModel.setFlag(v)
}
