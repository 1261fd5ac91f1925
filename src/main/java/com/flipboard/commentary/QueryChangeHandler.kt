package com.flipboard.commentary

/**
 * Forwards query changes to the commentary view model.
 */
internal class QueryChangeHandler(
    private val sheet: CommentaryComposeBottomSheet
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Every change is forwarded as is, including an empty string.
        sheet.commentaryViewModel.setQuery(it)
    }
}
