/*
 * Wraps the processing-error row in a lazy-list item. A fresh ItemRowPairContent, built from the
 * click handler and the outer mask, goes to showItemRow inside a tracked composable lambda. No
 * status is needed, so this item has no cast precondition.
 */
package app.normera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ItemPairContent(
    private val onClick: () -> Unit,
    private val outerChanged: Int
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(it: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1805395763,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:227)"
            )
        }
        // The lambda key 54834727 is also the key the row passes to traceEventStart. changed is
        // the constant 6, whatever this call received.
        showItemRow(
            content = composableLambda(
                composer = composer,
                key = 54834727,
                tracked = true,
                block = ItemRowPairContent(onClick, outerChanged)
            ),
            composer = composer,
            changed = 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
