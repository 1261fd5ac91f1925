package flipboard.gui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import comments.CommentComposer
import flipboard.model.MentionLink

/**
 * Edit field whose text can hold mentions of users. Each mention is a span over its text in the
 * field, so it moves and shrinks with edits around it; a mention whose text is deleted is gone.
 */
class FLMentionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FLEditText(context, attrs) {
    private var service: String? = null

    /**
     * Sets the service the field's mentions belong to (their type when sent).
     */
    fun setupMentions(activity: Activity, service: String?, composer: CommentComposer?) {
        this.service = service
    }

    /**
     * The mentions still in the text, in text order, with their current position and length.
     */
    fun getMentions(): List<MentionLink> {
        val text = text ?: return emptyList()
        return text.getSpans(0, text.length, MentionSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
            .mapNotNull { span ->
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                if (start < 0 || end <= start) {
                    null
                } else {
                    MentionLink().also {
                        it.type = span.type
                        it.userid = span.userid
                        it.username = span.username
                        it.start = start
                        it.length = end - start
                    }
                }
            }
    }

    /**
     * The text as it is sent: plain characters, without the mention spans.
     */
    fun getStrippedText(): String = text?.toString() ?: ""

    /**
     * Drops every mention; the text itself stays.
     */
    fun reset() {
        val text = text ?: return
        for (span in text.getSpans(0, text.length, MentionSpan::class.java)) {
            text.removeSpan(span)
        }
    }

    private class MentionSpan(val type: String?, val userid: String?, val username: String?)
}
