/*
 * Renders the comment count inside a lazy-list item. invoke forwards to renderCommentCount, which
 * draws CommentaryViews.CommentCount with the count fixed at construction.
 */
package com.flipboard.commentary

import i0.k_2
import i0.m_2
import w.g_2

internal class CommentCountItem(
    private val count: Int
) : Function3<g_2, k_2, Int, Unit> {
    /**
     * Renders unless changed and 81 equals 16 and composer.i() returns true. For example, changed
     * = 16 leaves 16, so skipping depends on composer.i(), while changed = 17 leaves 17 and always
     * renders.
     */
    fun renderCommentCount(thisItem: g_2, composer: k_2, changed: Int) {
        // Nothing changed and the composer may skip this group
        if ((changed and 81) != 16 || !composer.i()) {
            if (m_2.O()) {
                m_2.Z(
                    1291496788,
                    changed,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.commentCountItem.<anonymous> (CommentaryComposeBottomSheet.kt:454)"
                )
            }

            // The count cannot change after construction, so showing a new count needs a new
            // CommentCountItem.
            CommentaryViews.CommentCount(count, composer, 0)
            if (m_2.O()) {
                m_2.Y()
            }
        } else {
            composer.F()
        }
    }

    override fun invoke(p1: g_2, p2: k_2, p3: Int) {
        this.renderCommentCount(p1, p2, p3)
    }
}
