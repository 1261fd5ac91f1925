/*
 * Starts a reply to the whole item by wrapping attribution.item in ReplyTarget.Item and handing it
 * to the sheet's onCommentReplyOf.
 */
package com.flipboard.commentary

import commentary.ui.FlipAttribution

internal class ItemReplyAction(
    private val sheet: CommentaryComposeBottomSheet,
    private val attribution: FlipAttribution,
) : Function0<Unit> {
    override fun invoke() {
        CommentaryComposeBottomSheet.onCommentReplyOf(sheet, ReplyTarget.Item(attribution.item))
    }
}
