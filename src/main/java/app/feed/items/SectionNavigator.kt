package app.feed.items

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps the feed so that a row lines up with the top when a scroll settles. Only rows for which
 * [shouldSnap] answers true are snapped to; the one whose top is nearest wins.
 */
class SectionNavigator(private val shouldSnap: (View) -> Boolean) : LinearSnapHelper() {

    fun attach(recyclerView: RecyclerView) {
        attachToRecyclerView(recyclerView)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!layoutManager.canScrollVertically()) return null
        val helper = OrientationHelper.createVerticalHelper(layoutManager)
        val top = helper.startAfterPadding
        var nearest: View? = null
        var nearestDistance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            if (!shouldSnap(child)) continue
            val distance = abs(helper.getDecoratedStart(child) - top)
            if (distance < nearestDistance) {
                nearest = child
                nearestDistance = distance
            }
        }
        return nearest
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val helper = OrientationHelper.createVerticalHelper(layoutManager)
        return intArrayOf(0, helper.getDecoratedStart(targetView) - helper.startAfterPadding)
    }
}
