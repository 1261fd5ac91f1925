/*
 * Wraps the selected-website row in a lazy-list item. It builds an ItemRowFirstContent from its
 * status, click handler and mask, and hands it to showItemRow as a tracked composable lambda.
 * status must be a SelectedWebsite, because the inner row casts it.
 */
package app.normera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import s6.FlipStatus

internal class ItemFirstContent(
    private val status: FlipStatus,
    private val onClick: () -> Unit,
    private val outerChanged: Int
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(it: LazyItemScope, composer: Composer, changed: Int) {
        // Skips only when changed and 0x51 equals exactly 0x10 and the composer allows skipping.
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                337248439,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:285)"
            )
        }
        // The lambda key equals the trace key used inside ItemRowFirstContent. changed is the
        // fixed value 6 and is not taken from this call's mask.
        showItemRow(
            content = composableLambda(
                composer = composer,
                key = 1675272875,
                tracked = true,
                block = ItemRowFirstContent(status, onClick, outerChanged)
            ),
            composer = composer,
            changed = 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
