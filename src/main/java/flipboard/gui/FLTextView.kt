package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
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

    private val ownLinkTextColors: ColorStateList? = linkTextColors

    /** On a dark background ([inverted]) links show in white; otherwise in the view's own link color. */
    fun setInverted(inverted: Boolean) {
        setLinkTextColor(if (inverted) ColorStateList.valueOf(Color.WHITE) else ownLinkTextColors)
    }

    /**
     * Sets the text size in the given unit (a TypedValue.COMPLEX_UNIT_* constant).
     */
    fun applyTextSize(unit: Int, size: Float) {
        setTextSize(unit, size)
    }
}
