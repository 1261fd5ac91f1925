package com.flipboard.commentary

/** Lambda used to refresh the toxic comment dialog. */
internal class RefreshDialogAction(private val owner: CommentaryComposeBottomSheet) : Function0<Unit> {

    override fun invoke() {
        refreshDialog()
    }

    /**
     * Refresh the toxic comment dialog content.
     */
    private fun refreshDialog() {
        // Refreshes the mentions view model, not the commentary one, looked up at call time.
        CommentaryComposeBottomSheet.mentionsViewModelOf(owner).refresh()
    }
}
