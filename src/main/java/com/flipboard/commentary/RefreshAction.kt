package com.flipboard.commentary

/**
 * Refreshes the commentary view model.
 */
internal class RefreshAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Refreshes the commentary model, not the mentions model that RefreshCommentsAction refreshes.
     */
    override fun invoke() = sheet.commentaryViewModel.refresh()
}
