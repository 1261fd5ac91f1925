/*
 * Wraps the item-error row in a lazy-list item. An ItemRowSecondPairContent made from the click
 * handler and outer mask is handed to showItemRow as a tracked composable lambda. No status is
 * passed or cast.
 */
package app.normera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ItemSecondPairContent(
    private val onClick: () -> Unit,
    private val outerChanged: Int
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(it: LazyItemScope, composer: Composer, changed: Int) {
        // Skips only when changed and 0x51 equals 0x10 and the composer is skipping. For example,
        // changed 0x50 leaves 0x40 after the xor, so it always recomposes.
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -470450084,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:238)"
            )
        }
        showItemRow(
            content = composableLambda(
                composer = composer,
                key = 867574352,
                tracked = true,
                block = ItemRowSecondPairContent(onClick, outerChanged)
            ),
            composer = composer,
            changed = 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
