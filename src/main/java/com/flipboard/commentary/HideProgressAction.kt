package com.flipboard.commentary

/**
 * Hides the progress state of the commentary view model.
 */
internal class HideProgressAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() = sheet.commentaryViewModel.setProgressShown(false)
}
