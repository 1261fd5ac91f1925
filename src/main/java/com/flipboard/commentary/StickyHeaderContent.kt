/*
 * Renders the sticky context item header of the sheet by passing the ui model's commentary to
 * CommentaryHeaderViews.ContextItemHeader. invoke delegates to renderStickyHeader, which skips
 * work when the change bits and composer allow it, and emits trace events only while tracing runs.
 */
package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import commentary.ui.CommentaryHeaderViews
import commentary.ui.CommentaryUiModel

/** Compose lambda for the sticky header of the sheet. */
internal class StickyHeaderContent(private val uiModel: CommentaryUiModel) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(itemScope: LazyItemScope, composer: Composer, value: Int) {
        renderStickyHeader(itemScope, composer, value)
    }

    /**
     * Renders the context item header.
     */
    private fun renderStickyHeader(itemScope: LazyItemScope, k: Composer, i: Int) {
        // Skipping needs both the bits of i under mask 0x51 to equal 16 and a skipping composer;
        // with i = 16 and skipping true, the header is not redrawn.
        if ((i and 0x51) != 16 || !k.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    610295180,
                    i,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.headerSheetContent.<anonymous> (CommentaryComposeBottomSheet.kt:361)",
                )
            }
            CommentaryHeaderViews.ContextItemHeader(uiModel.commentary(), k, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            k.skipToGroupEnd()
        }
    }
}
