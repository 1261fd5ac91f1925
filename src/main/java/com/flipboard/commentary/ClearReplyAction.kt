package com.flipboard.commentary

/**
 * Clears the reply target of the commentary view model.
 */
internal class ClearReplyAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Same effect as ClearReplyTargetAction, since both pass null as the reply target.
     */
    override fun invoke() = sheet.commentaryViewModel.setReplyTarget(null)
}
