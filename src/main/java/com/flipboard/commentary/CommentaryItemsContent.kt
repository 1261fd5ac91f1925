/*
 * Draws one flips-list row for each lazy index. invoke hands off to renderItems, which looks up
 * the commentary at that index and shows it as a FlipsItem whose link clicks open in the sheet, or
 * skips the row.
 */
package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.flipboard.data.models.Commentary
import ui.FlipsItem

/**
 * Item content of the flips list; renders the commentary at each index.
 */
class CommentaryItemsContent(
    private val items: List<Commentary>,
    private val sheet: CommentaryComposeBottomSheet
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        renderItems(p1, p2, p3, p4)
    }

    fun renderItems(scope: LazyItemScope, it: Int, composer: Composer, i1: Int) {
        var it2 = i1
        // If the caller left these bits unset, the scope counts as 4 when it changed and 2 when it
        // did not; the index then adds 32 or 16.
        if ((i1 and 14) == 0) {
            it2 = (if (composer.changed(scope)) 4 else 2) or i1
        }
        if ((i1 and 112) == 0) {
            it2 = it2 or if (composer.changed(it)) 32 else 16
        }
        // The row is skipped only when the masked flags equal 146 (2 + 16 + 128) and the composer
        // allows skipping.
        if ((it2 and 731) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, it2, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            FlipsItem(this.items[it], CommentaryLinkClickHandler(sheet), composer, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
