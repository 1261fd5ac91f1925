/*
 * Opens the section link that AppConfig.firstSectionLink picks from the attribution's
 * sectionLinks. Nothing happens when sectionLinks is null or the picker returns null.
 */
package com.flipboard.commentary

import com.flipboard.data.models.ValidSectionLink
import commentary.ui.FlipAttribution
import mentions.AppConfig

internal class OpenFirstSectionLinkAction(
    private val attribution: FlipAttribution,
    private val sheet: CommentaryComposeBottomSheet,
) : Function0<Unit> {
    override fun invoke() {
        // Both let blocks stop on null, so openSectionLinkOf only ever receives a non-null
        // ValidSectionLink.
        attribution.sectionLinks?.let { validSectionLinks ->
            AppConfig.firstSectionLink(validSectionLinks)?.let { validSectionLink: ValidSectionLink ->
                CommentaryComposeBottomSheet.openSectionLinkOf(sheet, validSectionLink)
            }
        }
    }
}
