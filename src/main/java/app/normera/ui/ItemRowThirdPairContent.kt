/*
 * Fills a row with showProcessingItemLoading using the failure title and the plain failure
 * message, with no reason argument, plus the held click handler. No status is read.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import d7.Strings

internal class ItemRowThirdPairContent(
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
                -1547866321,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:250)"
            )
        }
        // changed keeps only outerChanged bits 0x380, so 0x480 passes on as 0x080 and the 0x400
        // bit is dropped.
        showProcessingItemLoading(
            title = stringResource(Strings.failureTitle, composer, 0),
            body = stringResource(Strings.failureMessage, composer, 0),
            onClick = onClick, composer = composer,
            changed = outerChanged and 0x380
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
