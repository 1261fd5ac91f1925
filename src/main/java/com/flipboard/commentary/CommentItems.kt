/*
 * Renders one comment row of a lazy list. renderComments reads comments[index] and checks whether
 * that comment is the current reply target. It then hands the comment to
 * CommentaryViews.CommentaryItem with the label, the enabled flag, the view model's actions and
 * callbacks built around the sheet and the item. The reply target is read from the sheet's
 * commentary view model on every render, so the highlighted row follows updateReplyTarget calls.
 */
package com.flipboard.commentary

import androidx.compose.ui.platform.j0_2
import com.flipboard.data.models.Commentary
import i0.k_2
import i0.m_2
import w.g_2

class CommentItems(
    private val comments: List<Commentary>,
    private val label: String?,
    private val enabled: Boolean,
    private val sheet: CommentaryComposeBottomSheet
) : Function4<g_2, Int, k_2, Int, Unit> {

    fun renderComments(
        thisItems: g_2,
        index: Int,
        composer: k_2,
        changed: Int
    ) {
        // Collect which parameters changed since the last composition
        var dirty = changed
        // When the bits under mask 14 are all zero, the result of composer.O(thisItems) decides: 4
        // is added when it is true, 2 when it is false.
        if ((changed and 14) == 0) {
            dirty = changed or if (composer.O(thisItems)) 4 else 2
        }

        // The bits under mask 112 cover index: 32 is added when composer.d(index) is true, 16
        // otherwise.
        if ((changed and 112) == 0) {
            dirty = dirty or if (composer.d(index)) 32 else 16
        }

        // With 2 and 16 set, dirty is 18, and 18 and 731 is 18, not 146, so the row renders. The
        // else branch is reached only when dirty and 731 equals 146 and composer.i() returns true.
        if ((dirty and 731) != 146 || !composer.i()) {
            if (m_2.O()) {
                m_2.Z(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)"
                )
            }

            // index must lie within comments; an index out of range throws
            // IndexOutOfBoundsException.
            val `item` = comments[index]
            val labelText = label
            val isEnabled = enabled
            val target = CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).replyTarget
            var replyingToId: String? = null
            // Only a ReplyTarget.Comment with a non-null commentary yields an id; any other target
            // leaves replyingToId null.
            val commentTarget = target as? ReplyTarget.Comment
            if (commentTarget != null) {
                val node = commentTarget.commentary
                if (node != null) {
                    replyingToId = node.id
                }
            }

            val isReplyTarget = replyingToId == `item`.id
            // actionsFor receives false and the comment here, whereas the header passes true and a
            // null item.
            CommentaryViews.CommentaryItem(
                `item`,
                labelText,
                isEnabled,
                isReplyTarget,
                CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).actionsFor(
                    composer.D(j0_2.g()),
                    false,
                    `item`
                ),
                CommentReplyAction(sheet, `item`),
                ClearReplyAction(sheet),
                FirstValidLinkAction(`item`, sheet),
                MentionClickHandler(sheet, `item`),
                composer,
                32776
            )
            if (m_2.O()) {
                m_2.Y()
            }

        } else {
            composer.F()
        }
    }

    /**
     * Forwards all four parameters unchanged to renderComments.
     */
    override fun invoke(
        p1: g_2,
        p2: Int,
        p3: k_2,
        p4: Int
    ) {
        this.renderComments(p1, p2, p3, p4)
    }
}
