package com.flipboard.commentary

import commentary.ui.CommentaryUiModel
import mentions.Mention

/** Lambda handling mention clicks in the bottom sheet. */
internal class StatusMentionClickHandler(
    private val owner: CommentaryComposeBottomSheet,
    private val uiModel: CommentaryUiModel,
) : Function1<Mention, Unit> {

    override fun invoke(mention: Mention) {
        onMentionClick(mention)
    }

    /**
     * Handles mention clicks in the bottom sheet.
     */
    private fun onMentionClick(mention: Mention) {
        // Mentions are read from uiModel at click time, so matching uses the commentary's current
        // list.
        CommentaryComposeBottomSheet.openMatchingSectionLinkOf(owner, mention, uiModel.commentary().mentions())
    }
}
