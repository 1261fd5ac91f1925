/*
 * Fills a row with showProcessingItemError using the item-error title and message resources plus
 * the held click handler. It reads no status, so nothing is cast.
 */
package app.normera.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import d7.Strings

internal class ItemRowSecondPairContent(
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
                867574352,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:239)"
            )
        }
        // Both strings are resolved on every composition that is not skipped. changed forwards
        // only outerChanged bits 0x380, so 0x2F0 passes on as 0x280.
        showProcessingItemError(
            title = stringResource(Strings.itemErrorTitle, composer, 0),
            body = stringResource(Strings.itemErrorMessage, composer, 0),
            onClick = onClick, composer = composer,
            changed = outerChanged and 0x380
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
