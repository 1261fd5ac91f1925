package com.flipboard.commentary

import com.flipboard.data.models.Commentary
import mentions.primarySectionLink

/**
 * Opens the section link picked from the commentary's links, if there is one.
 */
internal class FirstValidLinkAction(
    private val commentary: Commentary,
    private val sheet: CommentaryComposeBottomSheet
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        val links = commentary.sectionLinks
        // Does nothing when the commentary has no links.
        if (links != null) {
            // Does nothing when none of the links qualifies as primary.
            val link = primarySectionLink(links)
            if (link != null) sheet.openSectionLink(link)
        }
    }
}
