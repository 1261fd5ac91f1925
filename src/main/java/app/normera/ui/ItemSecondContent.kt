/*
 * Wraps the existing-status row in a lazy-list item. It builds an ItemRowSecondContent from the
 * status, click handler and outer mask, and passes it to showItemRow as a tracked composable
 * lambda. status must be an ExistingStatus, because the row casts it.
 */
package app.normera.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import s6.FlipStatus

internal class ItemSecondContent(
    private val status: FlipStatus,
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
                -2078192234,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:292)"
            )
        }
        // The lambda key -740167798 is the same number the row uses for its trace event. Each call
        // builds a fresh row instance, so the row gets the current inputs.
        showItemRow(
            content = composableLambda(
                composer = composer,
                key = -740167798,
                tracked = true,
                block = ItemRowSecondContent(status, onClick, outerChanged)
            ),
            composer = composer,
            changed = 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
