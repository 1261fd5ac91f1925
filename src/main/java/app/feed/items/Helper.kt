package app.feed.items

import android.view.Gravity
import android.view.View

/**
 * Places the children of a hand-laid-out bar. Views that are GONE take no room and are not
 * placed.
 */
object Helper {

    fun widthOf(view: View): Int = if (view.visibility == View.GONE) 0 else view.measuredWidth

    /**
     * Places [view] with its start edge at [x]: its left edge, or its right edge when [rtl].
     */
    fun placeAtStart(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
        if (view.visibility == View.GONE) return 0
        val width = view.measuredWidth
        val left = if (rtl) x - width else x
        layoutVertically(view, left, top, bottom, gravity)
        return if (rtl) -width else width
    }

    /**
     * Places [view] with its end edge at [x]: its right edge, or its left edge when [rtl]. Returns
     * how far [x] moves to reach the view's start edge: minus its width, or plus it when [rtl].
     */
    fun placeAligned(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
        if (view.visibility == View.GONE) return 0
        val width = view.measuredWidth
        val left = if (rtl) x else x - width
        layoutVertically(view, left, top, bottom, gravity)
        return if (rtl) width else -width
    }

    fun fillArea(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.layout(left, top, right, bottom)
    }

    private fun layoutVertically(view: View, left: Int, top: Int, bottom: Int, gravity: Int) {
        val height = view.measuredHeight
        val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> top
            Gravity.BOTTOM -> bottom - height
            else -> top + (bottom - top - height) / 2
        }
        view.layout(left, y, left + view.measuredWidth, y + height)
    }
}
