package com.flipboard.commentary

import androidx.compose.foundation.lazy.LazyListScope
import commentary.ui.ComposableSingletons

/**
 * Lambda that fills the lazy column of the bottom sheet.
 */
internal class LazyColumnContent(private val owner: CommentaryComposeBottomSheet) :
    Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        renderLazyColumn(lazyColumn)
    }

    /**
     * Adds the context headers and a trailing item to the lazy column.
     */
    private fun renderLazyColumn(lazyColumn: LazyListScope) {
        val owner = owner
        val vm = CommentaryComposeBottomSheet.commentaryViewModelOf(owner)
        val contextState = vm.contextState()
        // Both values are read from the view model at call time, once per list build.
        val showContextStatus = CommentaryComposeBottomSheet.commentaryViewModelOf(owner).showContextStatus()
        // Headers are added first; LazyListScope keeps insertion order, so the trailing item
        // always follows them.
        CommentaryComposeBottomSheet.addContextHeadersOf(owner, lazyColumn, contextState, showContextStatus, true)
        // With a null key the trailing item is identified by its position.
        lazyColumn.item(key = null, content = ComposableSingletons.getLambda2())
    }
}
