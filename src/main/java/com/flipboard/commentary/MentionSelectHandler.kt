/*
 * Applies a chosen mention. The mentions view model records the selection first, then its
 * resulting state.text is copied into the commentary view model's input.
 */
package com.flipboard.commentary

import mentions.Mention

internal class MentionSelectHandler(private val sheet: CommentaryComposeBottomSheet) : Function1<Mention, Unit> {
    fun onMentionSelected(it: Mention) {
        CommentaryComposeBottomSheet.mentionsViewModelOf(sheet).selectMention(it)
        // The text is read after selectMention; swapping the two calls would copy whatever text
        // existed before the selection ran.
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet)
            .updateInputText(
                CommentaryComposeBottomSheet.mentionsViewModelOf(sheet).state.text
            )
    }

    override fun invoke(mention: Mention) {
        this.onMentionSelected(mention)
    }
}
