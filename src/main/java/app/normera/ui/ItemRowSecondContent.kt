/*
 * Fills a row with showExistingStatus for the held status, passing the click handler and a shifted
 * slice of the outer change mask.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import s6.FlipStatus

internal class ItemRowSecondContent(
    private val status: FlipStatus,
    private val onClick: () -> Unit,
    private val outerChanged: Int
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(it: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -740167798,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:293)"
            )
        }
        // status must be an ExistingStatus, since any other subtype makes the cast throw
        // ClassCastException. (outerChanged shr 3) and 0x70 turns bit 0x100 into 0x20 and drops
        // every bit outside 0x380.
        showExistingStatus(
            status = status as FlipStatus.ExistingStatus,
            middleOnclick = onClick,
            composer = composer,
            middleChanged = (outerChanged shr 3) and 0x70
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
