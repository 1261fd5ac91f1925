/*
 * Fills a row with showSelectedWebsite for the held status, forwarding the click handler and a
 * slice of the outer change mask.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import s6.FlipStatus

internal class ItemRowFirstContent(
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
                1675272875,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:286)"
            )
        }
        // The cast throws ClassCastException when status is any other subtype, so this row may
        // only be built for a SelectedWebsite status. middleChanged moves outerChanged bits 0x380
        // down into 0x70; for example, 0x200 becomes 0x40.
        showSelectedWebsite(
            status = status as FlipStatus.SelectedWebsite,
            middleOnclick = onClick,
            composer = composer,
            middleChanged = (outerChanged shr 3) and 0x70
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
