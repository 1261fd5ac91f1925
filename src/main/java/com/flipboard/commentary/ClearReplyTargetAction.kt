package com.flipboard.commentary

/**
 * Clears the reply target of the commentary view model.
 */
internal class ClearReplyTargetAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Passes null as the reply target and touches no other state.
     */
    override fun invoke() {
        sheet.commentaryViewModel.setReplyTarget(null)
    }
}
