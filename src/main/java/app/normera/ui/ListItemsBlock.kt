/*
 * Renders one entry of a lazy list as a MentionItem taking items[index] and itemContent. The
 * caller's changed bits are filled in for scope (bits 1 to 3) and index (bits 4 to 6) before the
 * skip test.
 */
package app.normera.ui

import i0.k_2
import i0.m_2
import mention.MentionItem
import model.Mention
import t0.h_2
import w.g_2

/**
 * Lambda Capture: [items], [itemContent], [changedBits]
 */
class ListItemsBlock(
    private val items: MutableList<Mention>,
    private val itemContent: (Mention) -> Unit,
    private val changedBits: Int
) : (g_2, Int, k_2, Int) -> Unit {
    override fun invoke(scope: g_2, index: Int, composer: k_2, changed: Int) = renderListItem(scope, index, composer, changed)

    fun renderListItem(scope: g_2, index: Int, composer: k_2, changed: Int) {
        // Record which parameters changed when the caller left them undetermined
        var dirty = changed
        // A zero in bits 1 to 3 means scope's state was not given, so composer.O(scope) picks
        // 0b0100 or 0b0010.
        if ((changed and 0b1110) == 0) {
            dirty = (if (composer.O(scope)) 0b0100 else 0b0010) or changed
        }
        // The index bits are handled the same way with composer.d(index), giving 0b0010_0000 or
        // 0b0001_0000.
        if ((changed and 0b0111_0000) == 0) {
            dirty = dirty or if (composer.d(index)) 0b0010_0000 else 0b0001_0000
        }
        // Skip when nothing changed and the composer allows skipping
        if ((dirty and 0b10_1101_1011) == 0b1001_0010 && composer.i()) {
            // With changed = 0b1000_0000 and both checks false, dirty = 0b1001_0010 (146) and
            // passes the mask test, so this branch runs only if composer.i() is also true.
            composer.F()
        } else {
            if (m_2.O()) {
                m_2.Z(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)"
                )
            }
            // Index must lie within items, or get throws IndexOutOfBoundsException.
            val item = items.get(index)
            MentionItem(
                h_2.k0,
                item,
                itemContent,
                0L,
                composer,
                changedBits shl 3 and 0b11_1000_0000 or 0b0100_0110,
                0b1000
            )
            if (m_2.O()) {
                m_2.Y()
            }
        }
    }
}
