package flipboard.flip

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Pages shown one at a time and turned by swiping along the [orientation]. The header shows behind
 * the first page and the footer behind the last one, so turning past either end reveals them.
 */
class FlipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class Orientation {
        HORIZONTAL,
        VERTICAL,
    }

    /** Idle between flips, flipping under the user's finger, or settling on a page. */
    enum class FlipState {
        IDLE,
        FLIPPING,
        SETTLING,
    }

    private val pager = ViewPager2(context)
    private var headerView: View? = null
    private var footerView: View? = null
    private val flipStateListeners = ArrayList<(FlipState) -> Unit>()

    var orientation: Orientation = Orientation.VERTICAL
        set(value) {
            field = value
            pager.orientation = if (value == Orientation.VERTICAL) ViewPager2.ORIENTATION_VERTICAL else ViewPager2.ORIENTATION_HORIZONTAL
        }

    init {
        orientation = Orientation.VERTICAL
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                val flipState = when (state) {
                    ViewPager2.SCROLL_STATE_DRAGGING -> FlipState.FLIPPING
                    ViewPager2.SCROLL_STATE_SETTLING -> FlipState.SETTLING
                    else -> FlipState.IDLE
                }
                flipStateListeners.forEach { it(flipState) }
            }

            override fun onPageSelected(position: Int) {
                updateEnds()
            }
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        pager.adapter = adapter
        updateEnds()
    }

    fun getCurrentPageIndex(): Int = pager.currentItem

    fun flipTo(index: Int, animated: Boolean) {
        pager.setCurrentItem(index, animated)
    }

    fun next() {
        val count = pager.adapter?.itemCount ?: 0
        if (pager.currentItem < count - 1) {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }
    }

    fun previous() {
        if (pager.currentItem > 0) {
            pager.setCurrentItem(pager.currentItem - 1, true)
        }
    }

    fun addOnFlipStateChangedListener(listener: (FlipState) -> Unit) {
        flipStateListeners += listener
    }

    /** Sets the view behind the first page, with its layout params (filling the view when null). */
    fun setHeaderView(view: View, layoutParams: LayoutParams?) {
        headerView?.let { removeView(it) }
        headerView = view
        addView(view, 0, layoutParams ?: LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        updateEnds()
    }

    /** Sets the view behind the last page, with its layout params (filling the view when null). */
    fun setFooterView(view: View, layoutParams: LayoutParams?) {
        footerView?.let { removeView(it) }
        footerView = view
        addView(view, 0, layoutParams ?: LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        updateEnds()
    }

    private fun updateEnds() {
        val count = pager.adapter?.itemCount ?: 0
        headerView?.visibility = if (pager.currentItem == 0) VISIBLE else INVISIBLE
        footerView?.visibility = if (count > 0 && pager.currentItem == count - 1) VISIBLE else INVISIBLE
    }
}
