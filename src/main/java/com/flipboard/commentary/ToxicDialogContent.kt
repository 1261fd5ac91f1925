/*
 * Draws the toxic comment dialog body. It asks the commentary view model for its toxic-message
 * supplier, invokes it, and shows the result inserted into the toxic_comment_message string
 * resource as HTML text. The body is skipped when the change bits and composer state allow, and
 * traced when tracing is on.
 */
package com.flipboard.commentary

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import app.ui.typography.HtmlText
import resources.R

/**
 * Lambda used as content for the toxic comment dialog.
 */
internal class ToxicDialogContent(private val owner: CommentaryComposeBottomSheet) :
    Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, value: Int) {
        renderToxicDialog(composer, value)
    }

    /**
     * Builds the dialog for toxic comments.
     */
    private fun renderToxicDialog(k: Composer, i: Int) {
        // With i = 2 and a skipping composer, 2 and 11 equals 2, so the dialog body is skipped; i
        // = 0 always renders.
        if ((i and 11) != 2 || !k.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2049884803,
                    i,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.displayToxicCommentDialogIfPresent.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:695)",
                )
            }
            val toxicMessage =
                CommentaryComposeBottomSheet.commentaryViewModelOf(owner).getToxicMessage()
                    .invoke()
            HtmlText(stringResource(R.string.toxic_comment_message, arrayOf(toxicMessage), k, 64), k, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            k.skipToGroupEnd()
        }
    }
}
