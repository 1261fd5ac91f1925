/*
 * Composable body that draws the sheet's SheetContent, passing the composer and the constant 8 as
 * its changed bits; invoke forwards to renderContent.
 */
package com.flipboard.commentary

import i0.k_2
import i0.m_2

internal class ComposableContent(private val sheet: CommentaryComposeBottomSheet) : Function2<k_2, Int, Unit> {
    fun renderContent(composer: k_2, changed: Int) {
        // Nothing changed and the composer may skip this group
        if ((changed and 11) == 2 && composer.i()) {
            // Reached only when changed and 11 equals 2 and composer.i() is true. For example,
            // changed = 2 gives 2, while changed = 3 gives 3 and renders.
            composer.F()
        } else {
            if (m_2.O()) {
                m_2.Z(
                    742739841,
                    changed,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.onCreateView.<anonymous>.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:176)"
                )
            }

            sheet.SheetContent(composer, 8)
            if (m_2.O()) {
                m_2.Y()
            }

        }
    }

    override fun invoke(p1: k_2, p2: Int) {
        return renderContent(p1, p2)
    }
}
