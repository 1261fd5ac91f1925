package com.flipboard.commentary

import com.flipboard.data.models.ValidSectionLink

/**
 * Opens a clicked section link of the flips list.
 */
internal class CommentaryLinkClickHandler(
    private val sheet: CommentaryComposeBottomSheet
) : Function1<ValidSectionLink, Unit> {
    override fun invoke(it: ValidSectionLink) {
        // The parameter is non-null, so every click opens a link.
        sheet.openSectionLink(it)
    }
}
