package com.flipboard.commentary

/**
 * Hands the edit text view over to the sheet.
 */
internal class EditTextHandler(
    private val sheet: CommentaryComposeBottomSheet
) : Function1<androidx.appcompat.widget.l_2, Unit> {
    /**
     * The received view is passed to setToolbar, and nothing else happens here.
     */
    override fun invoke(it: androidx.appcompat.widget.l_2) = sheet.setToolbar(it)
}
