package com.flipboard.commentary

/** Lambda used to reset the bottom sheet. */
internal class ResetSheetAction(private val owner: CommentaryComposeBottomSheet) : Function0<Unit> {

    override fun invoke() {
        resetSheet()
    }

    /**
     * Resets the bottom sheet by delegating to the view model.
     */
    private fun resetSheet() {
        // Looks the view model up at call time rather than capturing it at construction.
        CommentaryComposeBottomSheet.commentaryViewModelOf(owner).resetSheet()
    }
}
