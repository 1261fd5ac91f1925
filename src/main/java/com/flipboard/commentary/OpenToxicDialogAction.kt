package com.flipboard.commentary

import kotlin.jvm.internal.Ref

/** Lambda used to open the toxic dialog and refresh its content. */
internal class OpenToxicDialogAction(
    private val selectedRef: Ref.BooleanRef,
    private val owner: CommentaryComposeBottomSheet,
) : Function0<Unit> {

    override fun invoke() {
        openToxicDialog()
    }

    /**
     * Open the toxic dialog and refresh its content.
     */
    private fun openToxicDialog() {
        // Clears the shared flag first, so a later SelectAndHideAction passes false unless
        // something sets it again.
        selectedRef.element = false
        val vm = CommentaryComposeBottomSheet.commentaryViewModelOf(owner)
        // requireContext throws IllegalStateException when the fragment is not attached.
        val context = owner.requireContext()
        vm.openToxicDialog(
            context,
            CommentaryComposeBottomSheet.mentionsViewModelOf(owner).selectedCommentId(),
            true,
            RefreshDialogAction(owner),
        )
    }
}
