/*
 * Draws the context status header as a lazy-list item. invoke hands off to renderHeader, which
 * either skips when the change bits and composer allow it, or builds a status-mention click
 * handler for the current commentary and renders CommentaryHeaderViews.ContextStatusHeader with
 * it. The work is wrapped in trace events when tracing is on.
 */
package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import commentary.ui.CommentaryHeaderViews
import commentary.ui.CommentaryUiModel

/** Compose lambda for the header item of the sheet. */
internal class HeaderItemContent(
    private val uiModel: CommentaryUiModel,
    private val showStatus: Boolean,
    private val owner: CommentaryComposeBottomSheet,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(itemScope: LazyItemScope, composer: Composer, value: Int) {
        renderHeader(itemScope, composer, value)
    }

    /**
     * Renders the context status header.
     */
    private fun renderHeader(itemScope: LazyItemScope, k: Composer, i: Int) {
        // Skips only when the bits of i masked by 0x51 equal 16 and the composer is skipping; for
        // example, i = 16 with skipping skips, while i = 0 always renders.
        if ((i and 0x51) != 16 || !k.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2020327144,
                    i,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.headerSheetContent.<anonymous> (CommentaryComposeBottomSheet.kt:351)",
                )
            }
            val commentary = uiModel.commentary()
            val handler = StatusMentionClickHandler(owner, uiModel)
            CommentaryHeaderViews.ContextStatusHeader(commentary, showStatus, handler, k, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            k.skipToGroupEnd()
        }
    }
}
