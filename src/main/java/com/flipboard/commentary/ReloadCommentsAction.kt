package com.flipboard.commentary

/**
 * Reloads the comments with the default arguments.
 */
internal class ReloadCommentsAction(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() = sheet.commentaryViewModel.reloadComments()
}
