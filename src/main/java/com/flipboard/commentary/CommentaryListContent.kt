/*
 * Fills the commentary LazyColumn. When the mention list is empty, it adds context headers, the
 * comment count, and then either the comments with a load-more row or one no-comments row. Any
 * mention present replaces all of that with mention suggestions.
 */
package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyListScope
import mentions.Mention
import ui.CommentaryContextState
import ui.CommentaryListSingletons
import ui.CommentaryListState

/**
 * LazyColumn content of the commentary list: mention suggestions when present, otherwise the comments.
 */
internal class CommentaryListContent(
    private val items: List<Mention>,
    private val sheet: CommentaryComposeBottomSheet,
    private val contextState: CommentaryContextState,
    private val flag: Boolean,
    private val count: Int,
    private val listState: CommentaryListState
) : Function1<LazyListScope, Unit> {
    override fun invoke(it: LazyListScope) {
        if (items.isEmpty()) {
            sheet.addContextHeaders(it, contextState, flag, true)
            sheet.addCommentCount(it, count)
            // A count of zero or below shows the shared no-comments item instead of the list.
            if (count > 0) {
                sheet.addCommentsItems(it, contextState.item, contextState.section, listState.comments)
                if (listState.hasMore) sheet.addMoreCommentsItem(it)
            } else {
                it.item(content = CommentaryListSingletons.noCommentsItem)
            }
        } else {
            sheet.addMentionItems(it, items)
        }
    }
}
