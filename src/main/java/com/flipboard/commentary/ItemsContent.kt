/*
 * Renders one mention suggestion row of a lazy list. renderItems reads mentions[index] and draws
 * it with MentionViews.MentionRow, wiring selection to a MentionSelectHandler for the same sheet.
 * The skip test uses the same masks as CommentItems: 14, 112, 731 and 146.
 */
package com.flipboard.commentary

import i0.k_2
import i0.m_2
import mentionui.MentionViews
import mentions.Mention
import t0.h_2
import w.g_2

class ItemsContent(
    private val mentions: List<Mention>,
    private val sheet: CommentaryComposeBottomSheet
) : Function4<g_2, Int, k_2, Int, Unit> {

    fun renderItems(
        thisItems: g_2,
        index: Int,
        composer: k_2,
        changed: Int
    ) {
        // Collect which parameters changed since the last composition
        var dirty = changed
        // When the bits under 14 are all zero, composer.O(thisItems) decides: 4 is added when it
        // is true, 2 when it is false.
        if ((changed and 14) == 0) {
            dirty = changed or if (composer.O(thisItems)) 4 else 2
        }

        // The bits under 112 cover index: 32 is added when composer.d(index) is true, 16
        // otherwise.
        if ((changed and 112) == 0) {
            dirty = dirty or if (composer.d(index)) 32 else 16
        }

        // With changed = 0 and both checks false, dirty is 2 or 16 = 18, which is not 146 under
        // mask 731, so the row renders.
        if ((dirty and 731) != 146 || !composer.i()) {
            if (m_2.O()) {
                m_2.Z(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)"
                )
            }

            // index must lie within mentions; otherwise IndexOutOfBoundsException is thrown.
            val `item` = mentions[index]
            // A new MentionSelectHandler is built on every render of the row.
            MentionViews.MentionRow(
                h_2.k0,
                `item`,
                MentionSelectHandler(sheet),
                0L,
                composer,
                70,
                8
            )
            if (m_2.O()) {
                m_2.Y()
            }

        } else {
            composer.F()
        }
    }

    override fun invoke(
        p1: g_2,
        p2: Int,
        p3: k_2,
        p4: Int
    ) {
        this.renderItems(p1, p2, p3, p4)
    }
}
