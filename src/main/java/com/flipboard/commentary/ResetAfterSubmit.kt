/*
 * Submits the comment and then clears the input, in that order, both through the sheet's
 * commentary view model.
 */
package com.flipboard.commentary

internal class ResetAfterSubmit(private val sheet: CommentaryComposeBottomSheet) : Function0<Unit> {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).submitComment()
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).clearInput()
    }
}
