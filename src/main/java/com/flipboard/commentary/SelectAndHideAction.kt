package com.flipboard.commentary

import kotlin.jvm.internal.Ref

/** Lambda used to hide selected comment. */
internal class SelectAndHideAction(
    private val owner: CommentaryComposeBottomSheet,
    private val selectedRef: Ref.BooleanRef,
) : Function0<Unit> {

    override fun invoke() {
        selectAndHide()
    }

    /**
     * Hide the selected comment and close the dialog.
     */
    private fun selectAndHide() {
        // selectedRef is read at call time, so a value written earlier by OpenToxicDialogAction is
        // seen. The comment is hidden before the dialog closes.
        val commentaryViewModel = CommentaryComposeBottomSheet.commentaryViewModelOf(owner)
        val selected = selectedRef.element
        commentaryViewModel.hideComment(selected)
        commentaryViewModel.setToxicDialogVisible(false)
    }
}
