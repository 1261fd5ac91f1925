package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view.
 */
open class FLTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), FLTextIntf {

    /**
     * Sets the text size in the given unit (a TypedValue.COMPLEX_UNIT_* constant).
     */
    fun applyTextSize(unit: Int, size: Float) {
        setTextSize(unit, size)
    }
}
