/*
 * Wraps the failure row in a lazy-list item. It builds an ItemRowLinkContent and passes it to
 * showItemRow as a tracked composable lambda whose key matches that row's trace key. The status
 * given must be Failed, because the row casts it to read its message.
 */
package app.normera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import s6.FlipStatus

internal class ItemLinkContent(
    private val status: FlipStatus,
    private val onClick: () -> Unit,
    private val outerChanged: Int
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(it: LazyItemScope, composer: Composer, changed: Int) {
        // ((changed and 0x51) xor 0x10) == 0 means the masked bits are exactly 0x10. Only then,
        // and only with composer.skipping, is the previous output reused.
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1006364134,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:260)"
            )
        }
        showItemRow(
            content = composableLambda(
                composer = composer,
                key = 331660302,
                tracked = true,
                block = ItemRowLinkContent(status, onClick, outerChanged)
            ),
            composer = composer,
            changed = 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
