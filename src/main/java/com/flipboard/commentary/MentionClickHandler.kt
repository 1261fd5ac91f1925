package com.flipboard.commentary

import com.flipboard.data.models.Commentary
import mentions.Mention

/**
 * Opens the section link that matches a clicked mention.
 */
internal class MentionClickHandler(
    private val sheet: CommentaryComposeBottomSheet,
    private val commentary: Commentary
) : Function1<Mention, Unit> {
    override fun invoke(it: Mention) {
        // The links are read at click time and may be null.
        sheet.openMatchingSectionLink(it, commentary.sectionLinks)
    }
}
