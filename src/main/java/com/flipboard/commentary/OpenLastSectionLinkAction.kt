/*
 * Opens the section link that AppConfig.lastSectionLink picks from the attribution's sectionLinks;
 * a null list or a null pick does nothing.
 */
package com.flipboard.commentary

import commentary.ui.FlipAttribution
import mentions.AppConfig

internal class OpenLastSectionLinkAction(
    private val attribution: FlipAttribution,
    private val sheet: CommentaryComposeBottomSheet,
) : Function0<Unit> {
    override fun invoke() {
        // Each let stops on null, so openSectionLinkOf is called at most once.
        attribution.sectionLinks?.let { validSectionLinks ->
            AppConfig.lastSectionLink(validSectionLinks)?.let { validSectionLink ->
                CommentaryComposeBottomSheet.openSectionLinkOf(sheet, validSectionLink)
            }
        }
    }
}
