/*
 * Fills a row with showProcessingItemError using the processing-error title and message resources,
 * both resolved here without format arguments, plus the held click handler. No status is read, so
 * the row can be built for any state.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import d7.Strings

internal class ItemRowPairContent(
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
                54834727,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:228)"
            )
        }
        // Only bits 0x380 of outerChanged reach the callee. A mask of 0x1C0 passes on as 0x180,
        // with the 0x40 bit dropped.
        showProcessingItemError(
            title = stringResource(Strings.processingErrorTitle, composer, 0),
            body = stringResource(Strings.processingErrorMessage, composer, 0),
            onClick = onClick, composer = composer,
            changed = outerChanged and 0x380
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
