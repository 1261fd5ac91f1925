/*
 * Wraps the plain failure row in a lazy-list item. An ItemRowThirdPairContent built from the click
 * handler and outer mask goes to showItemRow as a tracked composable lambda. Like the other pair
 * wrappers, it needs no status.
 */
package app.normera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ItemThirdPairContent(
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
                1409076539,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:249)"
            )
        }
        // Key -1547866321 matches the row's own trace key. showItemRow always receives changed 6,
        // while this call's changed is used only for skipping and tracing.
        showItemRow(
            content = composableLambda(
                composer = composer,
                key = -1547866321,
                tracked = true,
                block = ItemRowThirdPairContent(onClick, outerChanged)
            ),
            composer = composer,
            changed = 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
