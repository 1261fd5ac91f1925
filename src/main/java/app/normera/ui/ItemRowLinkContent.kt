/*
 * Fills a row with showProcessingItemLoading, showing the failure title and a body formatted from
 * the failed status's message, and passes the click handler through.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import d7.Strings
import s6.FlipStatus

internal class ItemRowLinkContent(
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
                331660302,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:261)"
            )
        }
        // body formats failureMessageWithReason with the message as its one argument, so status
        // must be Failed or the cast throws ClassCastException. changed keeps only outerChanged
        // bits 0x380; for example, 0x3FF gives 0x380.
        showProcessingItemLoading(
            title = stringResource(Strings.failureTitle, composer, 0),
            body = stringResource(
                Strings.failureMessageWithReason,
                arrayOf((status as FlipStatus.Failed).message),
                composer, 64
            ),
            onClick = onClick,
            composer = composer,
            changed = outerChanged and 0x380
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
