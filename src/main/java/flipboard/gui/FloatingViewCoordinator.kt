package flipboard.gui

import android.view.View
import android.view.ViewGroup

/**
 * Keeps the views that float over a feed (ads that play on top of the list) in [container]. Each
 * floating view carries the feed position of the ad it belongs to as its tag.
 */
class FloatingViewCoordinator(private val container: ViewGroup) {

    /** Removes the floating views of the ad at [position]. */
    fun removeForPosition(position: Int) {
        floatingViews().filter { it.tag == position }.forEach { container.removeView(it) }
    }

    /** Removes every floating view. */
    fun reset() {
        floatingViews().forEach { container.removeView(it) }
    }

    private fun floatingViews(): List<View> =
        (0 until container.childCount).map { container.getChildAt(it) }.filter { it.tag is Int }
}
