/*
 * Handles a tapped mention in the header by passing it, with attribution.sectionLinks as is, to
 * the sheet's openMatchingSectionLinkOf.
 */
package com.flipboard.commentary

import commentary.ui.FlipAttribution
import mentions.Mention

internal class MentionClickAction(
    private val sheet: CommentaryComposeBottomSheet,
    private val attribution: FlipAttribution,
) : Function1<Mention, Unit> {
    override fun invoke(mention: Mention) {
        CommentaryComposeBottomSheet.openMatchingSectionLinkOf(sheet, mention, attribution.sectionLinks)
    }
}
