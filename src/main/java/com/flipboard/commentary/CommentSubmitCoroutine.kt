/*
 * Reads the sheet's state through sheetStateOf and calls M() on it when it is non-null; a null
 * state leaves the coroutine doing nothing.
 */
package com.flipboard.commentary

import qm.l0_2

internal class CommentSubmitCoroutine(
    private val sheet: CommentaryComposeBottomSheet,
) : suspend (l0_2) -> Unit {
    override suspend fun invoke(scope: l0_2) {
        val peek = CommentaryComposeBottomSheet.sheetStateOf(sheet)
        if (peek != null) {
            peek.M()
        }
    }
}
