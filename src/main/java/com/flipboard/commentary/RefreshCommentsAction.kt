package com.flipboard.commentary

/**
 * Refreshes the mentions view model; used as the completion callback of a submitted comment.
 */
internal class RefreshCommentsAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Refreshes the mentions model, not the commentary model that RefreshAction refreshes.
     */
    override fun invoke() = sheet.mentionsViewModel.refresh()
}
