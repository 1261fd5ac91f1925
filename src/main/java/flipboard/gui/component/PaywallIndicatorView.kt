package flipboard.gui.component

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import res.R

/**
 * The label on items behind a paywall. Over an image it is drawn in white; the small variant is
 * a smaller label for small cards.
 */
class PaywallIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private var overlay = false
    private var smallVariant = false

    init {
        setText(R.string.paywall_indicator)
        refresh()
    }

    fun setOverlay(overlay: Boolean) {
        this.overlay = overlay
        refresh()
    }

    fun setUseSmallVariant(small: Boolean) {
        smallVariant = small
        refresh()
    }

    /** Applies the colour and size of the current variant. */
    fun refresh() {
        setTextColor(ContextCompat.getColor(context, if (overlay) android.R.color.white else R.color.text_secondary))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, if (smallVariant) 10f else 12f)
    }
}
