package com.flipboard.commentary

import mentions.MentionText

/**
 * Supplies the current mention text of the mentions view model.
 */
internal class CommentaryStateProvider(
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<MentionText> {
    /**
     * Evaluated on every invoke, so callers always get the latest text.
     */
    override fun invoke() = sheet.mentionsViewModel.currentText()
}
