package mentions

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import androidx.appcompat.widget.AppCompatEditText
import coil.ImageLoader
import coil.request.ImageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps a mention text in step with what is typed into an edit text: the text is written into the
 * current MentionText (getCurrentMentionString), mentions whose trigger was deleted drop out, and
 * each remaining trigger is shown bold with the person's avatar in place of its "@" (avatars are
 * loaded with the image loader in the given scope). While enabled, onMentionUpdated reports whether
 * the cursor stands in an "@" word, that is whether the user is typing a mention.
 */
class MentionTextWatcher(
    private val editText: AppCompatEditText,
    private val imageLoader: ImageLoader,
    private val scope: CoroutineScope,
    private val enabled: Boolean,
    private val onMentionUpdated: (Boolean) -> Unit,
    private val getCurrentMentionString: () -> MentionText,
    private val onValueChange: (String) -> Unit,
) : TextWatcher {

    private var isMentioning = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        val text = editable?.toString() ?: return
        val mentionText = getCurrentMentionString()
        mentionText.text = text
        if (editable != null) markMentions(editable, mentionText.mentions)
        if (enabled) {
            val mentioning = mentionText.mentionQueryAt(editText.selectionEnd.coerceAtLeast(0)) != null
            // Only changes are reported
            if (mentioning != isMentioning) {
                isMentioning = mentioning
                onMentionUpdated(mentioning)
            }
        }
        onValueChange(text)
    }

    private fun markMentions(editable: Editable, mentions: List<Mention>) {
        editable.getSpans(0, editable.length, MentionSpan::class.java).forEach { editable.removeSpan(it) }
        editable.getSpans(0, editable.length, AvatarSpan::class.java).forEach { editable.removeSpan(it) }
        val text = editable.toString()
        for (mention in mentions) {
            val start = text.indexOf(mention.trigger, ignoreCase = true)
            if (start < 0) continue
            val end = start + mention.trigger.length
            editable.setSpan(MentionSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val imageUrl = mention.imageUrl ?: continue
            scope.launch {
                val drawable = imageLoader.execute(
                    ImageRequest.Builder(editText.context).data(imageUrl).build()
                ).drawable ?: return@launch
                val current = editText.text ?: return@launch
                // The text may have changed while the avatar loaded
                if (current.length >= end && current.substring(start, end).equals(mention.trigger, ignoreCase = true)) {
                    val size = editText.lineHeight
                    drawable.setBounds(0, 0, size, size)
                    current.setSpan(AvatarSpan(drawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    private class MentionSpan : StyleSpan(Typeface.BOLD)

    private class AvatarSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE)
}
