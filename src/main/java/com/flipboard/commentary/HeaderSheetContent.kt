/*
 * Renders the sheet header as a lazy-list item. renderHeaderSheet passes
 * CommentaryHeaderViews.Header the attribution, the title and subtitle from details, the enabled
 * flag and the view model's header actions. It also passes callbacks that reply to the item, clear
 * the reply target, open the first or last section link and handle mention clicks. The header
 * counts as the reply target when the commentary view model's replyTarget is a ReplyTarget.Item,
 * and this is read on each render.
 */
package com.flipboard.commentary

import androidx.compose.ui.platform.j0_2
import commentary.ui.CommentaryHeaderViews
import commentary.ui.FlipAttribution
import commentaryheader.HeaderDetails
import i0.k_2
import i0.m_2
import w.g_2

internal class HeaderSheetContent(
    private val attribution: FlipAttribution,
    private val details: HeaderDetails,
    private val isEnabled: Boolean,
    private val sheet: CommentaryComposeBottomSheet,
) : Function3<g_2, k_2, Int, Unit> {

    fun renderHeaderSheet(
        thisItem: g_2,
        composer: k_2,
        changed: Int
    ) {
        // Nothing changed and the composer may skip this group
        if ((changed and 0x51) == 16 && composer.i()) {
            // 0x51 is 81, so this is the same test CommentCountItem makes with its branches
            // swapped: skipping needs changed and 81 to equal 16 and composer.i() to be true.
            composer.F()
        } else {
            if (m_2.O()) {
                m_2.Z(
                    -628027916,
                    changed,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.headerSheetContent.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:367)"
                )
            }
            // actionsFor gets true and a null item here, unlike the per-comment call, which passes
            // false and the comment.
            CommentaryHeaderViews.Header(
                attribution,
                details.title,
                isEnabled,
                details.subtitle,
                CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).replyTarget is ReplyTarget.Item,
                CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).actionsFor(
                    composer.D(j0_2.g()),
                    true,
                    null
                ),
                ItemReplyAction(sheet, attribution),
                ClearInputAction(sheet),
                OpenFirstSectionLinkAction(attribution, sheet),
                OpenLastSectionLinkAction(attribution, sheet),
                MentionClickAction(sheet, attribution),
                composer,
                262152,
                0
            )
            if (m_2.O()) {
                m_2.Y()
            }
        }
    }

    /**
     * Forwards the three parameters unchanged to renderHeaderSheet.
     */
    override fun invoke(p1: g_2, p2: k_2, p3: Int) {
        this.renderHeaderSheet(p1, p2, p3)
    }
}
