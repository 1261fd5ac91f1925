package com.flipboard.commentary

/**
 * Disables the filter of the commentary view model.
 */
internal class DisableFilterAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Always passes false, so re-enabling needs a separate call.
     */
    override fun invoke() = sheet.commentaryViewModel.setFilterEnabled(false)
}
