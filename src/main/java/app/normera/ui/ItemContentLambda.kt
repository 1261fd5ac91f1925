/*
 * Renders one item as a row whose inner block shows the captured flipStatus as an existing
 * article, with callback as its action. The outer renderItem and the inner row block use the same
 * changed-flag test: each goes to composer.F() or renders its body. Each body is wrapped in m_2.Z
 * and m_2.Y calls, and each of those runs only when its own m_2.O() check is true.
 */
package app.normera.ui

import i0.k_2
import i0.m_2
import p0.c_2
import status.FlipStatus
import v.p0_2
import w.g_2

/**
 * Lambda Capture: [flipStatus], [callback], [changedBits]
 */
internal class ItemContentLambda(
    private val flipStatus: FlipStatus,
    private val callback: () -> Unit,
    private val changedBits: Int,
) : (g_2, k_2, Int) -> Unit {
    fun renderItem(scope: g_2, composer: k_2, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if ((changed and 0b0101_0001) == 0b0001_0000 && composer.i()) {
            composer.F()
        } else {
            if (m_2.O()) {
                m_2.Z(-1542278184, changed, -1, "com.example.flip_compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:278)")
            }
            showItemRow(
                c_2.b(composer, -204253748, true) { row: p0_2, composer: k_2, changed: Int ->
                    if ((changed and 0b0101_0001) == 0b0001_0000 && composer.i()) {
                        // Same test as the outer level, applied to the row block's own changed
                        // value, so the row body can go to composer.F() on its own.
                        composer.F()
                    } else {
                        if (m_2.O()) {
                            m_2.Z(-204253748, changed, -1, "com.example.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:279)")
                        }
                        // Requires flipStatus to be FlipStatus.Existing, or the cast throws
                        // ClassCastException. The flags move bits 7 to 9 of changedBits down to
                        // bits 4 to 6: 768 (0b11_0000_0000) becomes 96 (0b0110_0000).
                        showExistingArticle(
                            flipStatus as FlipStatus.Existing,
                            callback,
                            composer,
                            changedBits shr 3 and 0b0111_0000
                        )
                        if (m_2.O()) {
                            m_2.Y()
                        }
                    }
                },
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
