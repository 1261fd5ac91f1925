package flipboard.gui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A feed list inside a pull-to-refresh layout, with a layer above it for views that float over
 * the feed. It follows the header page at the top of the list and reports how much of it still
 * shows, so the action bar can bring in its title as the header scrolls away.
 */
class ActivePageRecyclerViewWrapper(context: Context) : FrameLayout(context) {

    /** A view holder that is a page of its own: the feed's header. */
    interface Page

    /** A page that decides by itself whether it counts as the header right now. */
    interface ActivePage : Page {
        fun isActivePage(): Boolean = true
    }

    /** A page that wants to follow what the wrapper reports. */
    interface ActivePageListener : Page

    val recyclerView = RecyclerView(context)
    val swipeRefreshLayout = SwipeRefreshLayout(context)
    private val floatingLayer = FrameLayout(context)
    val floatingViewCoordinator = FloatingViewCoordinator(floatingLayer)
    private var onHeaderViewVisibilityChange: ((offset: Int) -> Unit)? = null

    init {
        swipeRefreshLayout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(floatingLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * The listener gets the height of the header page still on screen, in pixels; 0 once it is
     * gone or when the list has no header.
     */
    fun setOnHeaderViewVisibilityChange(listener: (offset: Int) -> Unit) {
        onHeaderViewVisibilityChange = listener
    }

    /**
     * Starts following the list; call once the list has its adapter.
     */
    fun initialize() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onHeaderViewVisibilityChange?.invoke(visibleHeaderHeight())
            }
        })
    }

    private fun visibleHeaderHeight(): Int {
        val first = recyclerView.getChildAt(0) ?: return 0
        val holder = recyclerView.getChildViewHolder(first)
        if (recyclerView.getChildAdapterPosition(first) != 0 || holder !is Page) {
            return 0
        }
        if (holder is ActivePage && !holder.isActivePage()) {
            return 0
        }
        return first.bottom.coerceAtLeast(0)
    }
}
