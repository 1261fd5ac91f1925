/*
 * Renders one content item by passing showItemRow a block built from ItemRowToggleContent, which
 * holds the captured flipStatus, callback and changedBits, with 6 as the row's flags. The m_2.Z
 * and m_2.Y calls on either side of the row each run only when their own m_2.O() check is true.
 */
package app.normera.ui

import i0.k_2
import i0.m_2
import p0.c_2
import status.FlipStatus
import w.g_2

/**
 * Lambda Capture: [flipStatus], [callback], [changedBits]
 */
internal class ContentItemLambda(
    private val flipStatus: FlipStatus,
    private val callback: () -> Unit,
    private val changedBits: Int,
) : (g_2, k_2, Int) -> Unit {
    fun renderItem(scope: g_2, composer: k_2, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if ((changed and 0b0101_0001) == 0b0001_0000 && composer.i()) {
            // Reached only when bits 0 and 6 of changed are clear and bit 4 is set: changed =
            // 0b0001_0000 (16) comes here, while 0b0001_0001 (17) renders the row.
            composer.F()
        } else {
            if (m_2.O()) {
                m_2.Z(873162489, changed, -1, "com.example.flip_compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:271)")
            }
            showItemRow(
                c_2.b(
                    composer,
                    -2083780371,
                    true,
                    ItemRowToggleContent(flipStatus, callback, changedBits)
                ),
                composer,
                6
            )
            if (m_2.O()) {
                m_2.Y()
            }
        }
    }

    override fun invoke(scope: g_2, composer: k_2, changed: Int) = renderItem(scope, composer, changed)
}
