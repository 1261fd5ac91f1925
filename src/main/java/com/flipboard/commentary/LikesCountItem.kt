/*
 * Renders the likes-list header with the number of likes in the observed state, skipping when
 * Compose reports nothing changed.
 */
package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.flipboard.data.models.Commentary
import ui.LikesCountDisplay

/**
 * Header item of the likes list showing the number of likes.
 */
internal class LikesCountItem(
    private val state: State<List<Commentary>>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, it: Int) {
        // Skips only if the flags masked with 0x51 equal 16 and skipping is allowed; for example,
        // 16 skips, while 17 or 80 composes.
        if ((it and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(576832775, it, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.LikesSheetContent.<anonymous>.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:578)")
            }
            // Reading state.value during composition makes the header recompose when the list
            // changes size.
            LikesCountDisplay(state.value.size, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
