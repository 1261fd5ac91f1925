/*
 * Clears the sheet's reply target by passing null to the commentary view model's
 * updateReplyTarget.
 */
package com.flipboard.commentary

internal class ClearInputAction(
    private val sheet: CommentaryComposeBottomSheet,
) : Function0<Unit> {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).updateReplyTarget(null)
    }
}
