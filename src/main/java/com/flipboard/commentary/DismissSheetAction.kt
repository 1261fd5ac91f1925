package com.flipboard.commentary

/** Lambda used to dismiss the bottom sheet. */
internal class DismissSheetAction(private val owner: CommentaryComposeBottomSheet) : Function0<Unit> {

    override fun invoke() {
        dismissSheet()
    }

    /**
     * Set the bottom sheet visibility to false.
     */
    private fun dismissSheet() {
        // Looks the view model up at call time rather than capturing it at construction.
        CommentaryComposeBottomSheet.commentaryViewModelOf(owner).setSheetVisible(false)
    }
}
