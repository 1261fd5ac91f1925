package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * View group for views that measure and place their children by hand. Children carry margins.
 */
abstract class BaseViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * Measures a child that is not GONE within the parent's specs, less its margins.
     */
    protected fun measureChildView(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (child.visibility != GONE) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {
        /**
         * Places a measured child with its left edge (plus its left margin) at [left]. Vertically it
         * goes below [top] with Gravity.TOP or no vertical gravity, above [bottom] with
         * Gravity.BOTTOM, and centred between them with Gravity.CENTER_VERTICAL. Returns the
         * horizontal room the child takes, margins included; a GONE child takes none.
         */
        @JvmStatic
        fun layoutChild(child: View, left: Int, top: Int, bottom: Int, gravity: Int): Int {
            if (child.visibility == GONE) {
                return 0
            }
            val lp = child.layoutParams as? MarginLayoutParams
            val marginLeft = lp?.leftMargin ?: 0
            val marginTop = lp?.topMargin ?: 0
            val marginBottom = lp?.bottomMargin ?: 0
            val width = child.measuredWidth
            val height = child.measuredHeight
            val childTop = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> bottom - marginBottom - height
                Gravity.CENTER_VERTICAL -> top + marginTop + (bottom - top - marginTop - marginBottom - height) / 2
                else -> top + marginTop
            }
            val childLeft = left + marginLeft
            child.layout(childLeft, childTop, childLeft + width, childTop + height)
            return getWidthWithMargins(child)
        }

        @JvmStatic
        fun getWidthWithMargins(child: View): Int {
            if (child.visibility == GONE) {
                return 0
            }
            val lp = child.layoutParams as? MarginLayoutParams
            return child.measuredWidth + (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
        }

        @JvmStatic
        fun getHeightWithMargins(child: View): Int {
            if (child.visibility == GONE) {
                return 0
            }
            val lp = child.layoutParams as? MarginLayoutParams
            return child.measuredHeight + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)
        }
    }
}
