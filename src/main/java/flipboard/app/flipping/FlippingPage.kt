package flipboard.app.flipping

import android.graphics.Canvas
import android.view.View

/**
 * A page of a [FlippingContainer].
 */
interface FlippingPage {
    /** The page's view. */
    fun getView(): View

    /** The sub-page shown, for pages that hold several. */
    fun getCurrentPage(): Int

    /** Draws the page into a flip snapshot, with its scrubber on top; [mode] is the snapshot's kind. */
    fun drawPageWithScrubber(canvas: Canvas, mode: Int)

    /** The page came into or went out of view; returns whether it now counts as visible. */
    fun setPageVisible(visible: Boolean): Boolean

    /** The page is no longer shown; [id] identifies the showing that ended. */
    fun onPageRecycled(id: Long)

    /** The page is being shown: it starts following what it counts while shown (such as taps on its ad). */
    fun startObserving()

    /** Whether ads are requested for this page; pages without content of their own say no. */
    val shouldLoadAds: Boolean
        get() = true
}
