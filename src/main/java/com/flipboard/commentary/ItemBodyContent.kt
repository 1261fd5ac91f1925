/*
 * Renders the likes entry at a given index, drawing items[index] with
 * LikesCommentaryViews.LikesItem, the ui model's comment id and a likes-link click handler. It
 * first derives change bits that decide whether to skip.
 */
package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.flipboard.data.models.Commentary
import commentary.ui.CommentaryUiModel
import commentary.ui.LikesCommentaryViews

/** Compose body content lambda for rendering an item at [index]. */
class ItemBodyContent(
    private val items: List<Commentary>,
    private val uiModel: CommentaryUiModel,
    private val owner: CommentaryComposeBottomSheet,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        sourceInfo: Int,
    ) {
        renderItem(itemScope, index, composer, sourceInfo)
    }

    /**
     * Extracted logic for rendering an item.
     */
    private fun renderItem(itemScope: LazyItemScope, index: Int, k: Composer, i2: Int) {
        var i = i2
        // When the caller leaves the scope bits (mask 0xE) empty, they are set to 4 if the
        // composer sees the scope as changed, else 2; the index bits (mask 0x70) get 32 or 16 the
        // same way.
        if ((i2 and 0xE) == 0) {
            i = i2 or (if (k.changed(itemScope)) 4 else 2)
        }
        if ((i and 0x70) == 0) {
            i = i or (if (k.changed(index)) 32 else 16)
        }
        // Example: i2 = 0 with both unchanged gives 2 or 16 = 18, and 18 and 731 is 18, not 146,
        // so the item renders.
        if ((i and 731) != 146 || !k.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    i,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)",
                )
            }
            val commentary: Commentary = items[index]
            val commentId = uiModel.commentId()
            val handler = LikesLinkClickHandler(owner)
            LikesCommentaryViews.LikesItem(commentary, commentId, handler, k, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            k.skipToGroupEnd()
        }
    }
}
