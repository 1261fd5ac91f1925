/*
 * Hosts an AppCompatEditText inside Compose, styling it once in the view factory and attaching a
 * MentionTextWatcher that receives the field, image loader, scope, enabled flag and the three
 * callbacks. getCurrentMentionString is treated as the source of the field's text: the factory
 * seeds the view from it, and each update pass compares the view's text with it and overwrites the
 * view when they differ. The optional factory hook runs after styling and the watcher are in place
 * but before the initial text is set.
 */
package mentions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.viewinterop.AndroidView
import coil.ImageLoader
import app.ui.typography.TextStyles

@Composable
fun TextFieldWithMentions(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    imageLoader: ImageLoader,
    singleLine: Boolean = false,
    hint: String? = null,
    maxLines: Int = 1,
    isFocusable: Boolean = true,
    style: TextStyle = TextStyles.HeadlineStyles.style8,
    mentions: List<Mention> = emptyList(),
    getCurrentMentionString: () -> MentionText,
    onValueChange: (String) -> Unit,
    onMentionUpdated: (Boolean) -> Unit,
    factory: (AppCompatEditText.() -> Unit)? = null
) {
    // The scope is remembered with the composition and handed to the watcher, so work launched on
    // it is tied to this composable's lifetime.
    val scope = rememberCoroutineScope()
    AndroidView(
        factory = { context ->
            AppCompatEditText(context).apply {
                setMaxLines(maxLines)
                with(TextStyles) { this@apply.applyTextStyle(style) }
                if (isFocusable) {
                    background = null
                }
                addTextChangedListener(
                    MentionTextWatcher(
                        this,
                        imageLoader,
                        scope,
                        enabled,
                        onMentionUpdated,
                        getCurrentMentionString,
                        onValueChange
                    )
                )

                // The hook runs with the watcher already attached, and any text it sets is
                // replaced by the setText that follows.
                factory?.invoke(this)
                // The watcher is attached before this call, so this initial text also passes
                // through it.
                setText(getCurrentMentionString().text)
                // Puts the cursor at the end of the seeded text.
                setSelection(this.length())
            }
        },
        modifier = modifier,
        update = { edit ->
            edit.hint = hint
            val isSameText = edit.text.toString() == getCurrentMentionString().text
            // Re-sync the field with the current mention string when it drifted
            if (!isSameText) {
                // Drops any IME composing region before the text is replaced, so it does not
                // linger over text it no longer belongs to.
                edit.clearComposingText()
                val text = getCurrentMentionString().text

                edit.setText(text)
                edit.setSelection(edit.length())
                // When the text was reset to empty while focused, the soft keyboard is hidden and
                // focus released.
                if (text.isEmpty() && edit.isFocused) {
                    val imm = edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(edit.windowToken, 0)
                    edit.clearFocus()
                }
            }
        }
    )
}
