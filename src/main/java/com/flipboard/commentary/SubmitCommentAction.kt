package com.flipboard.commentary

/**
 * Submits the current comment text through the commentary view model.
 */
internal class SubmitCommentAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // The text is read at submit time, and the mentions model is refreshed when the submit
        // completes.
        sheet.commentaryViewModel.submitComment(
            sheet.requireContext(), 
            sheet.mentionsViewModel.currentText(), 
            false, 
            RefreshCommentsAction(sheet)
        )
    }
}
