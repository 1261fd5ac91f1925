package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button with a text and an optional icon that can stand in a loading state while its action runs.
 */
class IconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {
    private var textBeforeLoading: CharSequence? = null
    private var enabledBeforeLoading = true
    private var loading = false

    /**
     * Shows the message in place of the button's text and disables it until [hideLoading].
     */
    fun showLoading(message: String) {
        if (!loading) {
            textBeforeLoading = text
            enabledBeforeLoading = isEnabled
            loading = true
        }
        text = message
        isEnabled = false
    }

    /**
     * Puts back the text and enabled state the button had before [showLoading].
     */
    fun hideLoading() {
        if (loading) {
            loading = false
            text = textBeforeLoading
            isEnabled = enabledBeforeLoading
            textBeforeLoading = null
        }
    }
}
