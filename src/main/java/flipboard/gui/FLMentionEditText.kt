package flipboard.gui

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di.AppComponents
import com.flipboard.mentions.MentionsViewModel
import comments.CommentComposer
import flipboard.model.MentionLink
import kotlinx.coroutines.launch
import mentions.Mention
import mentions.MentionText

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
     * Sets the service the field's mentions belong to (their type when sent). While an "@" word is
     * typed at the end of the text, the people the server finds for it are offered under the field
     * (by the activity's mentions view model); a picked one takes the word's place as a mention.
     */
    fun setupMentions(activity: Activity, service: String?, composer: CommentComposer?) {
        this.service = service
        val owner = activity as ComponentActivity
        val mentions = ViewModelProvider(owner, AppComponents.viewModelFactory(owner))[MentionsViewModel::class.java]
        service?.let { mentions.requestMentions(it) }
        val popup = ListPopupWindow(activity).also { it.anchorView = this }
        doAfterTextChanged { mentions.onTextChanged(it.toString()) }
        owner.lifecycleScope.launch {
            mentions.mentionSuggestions.collect { people ->
                // The activity's view model serves every mention field it shows; a field that is
                // gone offers nothing
                if (people.isEmpty() || !isAttachedToWindow) {
                    popup.dismiss()
                } else {
                    popup.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, people.map { it.displayName }))
                    popup.setOnItemClickListener { _, _, position, _ -> insertMention(people[position]) }
                    popup.show()
                }
            }
        }
    }

    /** Puts the mention's trigger and a space in place of the "@" word at the end of the text. */
    private fun insertMention(mention: Mention) {
        val text = text ?: return
        val query = MentionText(text.toString()).mentionQueryAt(text.length) ?: return
        val start = text.length - query.length - 1
        text.replace(start, text.length, mention.trigger + " ")
        text.setSpan(MentionSpan(service, mention.userId, mention.username), start, start + mention.trigger.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSelection(text.length)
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
