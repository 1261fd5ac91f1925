/*
 * Fills a row with showUploadedImage for the held status, forwarding the click handler and a slice
 * of the outer change mask.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import s6.FlipStatus

internal class ItemRowToggleContent(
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
                -2083780371,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:272)"
            )
        }
        // status must be an UploadedImage, or the cast throws ClassCastException. middleChanged
        // always carries bit 8 on top of the shifted slice: outerChanged 0x380 gives 0x70 or 8 =
        // 0x78.
        showUploadedImage(
            status = status as FlipStatus.UploadedImage,
            middleOnclick = onClick,
            composer = composer,
            middleChanged = ((outerChanged shr 3) and 0x70) or 8
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
