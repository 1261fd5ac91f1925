package flipboard.app.flipping

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Holds the [FlippingPage]s of a flipping section; [vertical] tells whether they flip up and down
 * or sideways.
 */
open class FlippingContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), FlippingListener {

    var vertical: Boolean = true

    /** Draws the pages again after one of them changed. */
    override fun refresh() {
        invalidate()
    }
}
