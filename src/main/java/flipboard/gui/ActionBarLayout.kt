package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

/**
 * An action bar that places its children by hand: subclasses measure them and use [Helper] to put
 * them at the start, the end or over the whole bar, in either layout direction.
 */
abstract class ActionBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseViewGroup(context, attrs) {

    companion object Helper {
        /**
         * Puts the view's leading edge at [startX] (its left edge, or its right edge when [rtl]),
         * placed vertically between [top] and [bottom] by [gravity].
         */
        @JvmStatic
        fun placeAtStart(view: View, startX: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean) {
            val left = if (rtl) startX - widthOf(view) else startX
            layoutChild(view, left, top, bottom, gravity)
        }

        /**
         * Puts the view's trailing edge at [x] (its right edge, or its left edge when [rtl]) and
         * returns how far x moves past it: minus its width, or plus its width when [rtl].
         */
        @JvmStatic
        fun placeAligned(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
            val width = widthOf(view)
            layoutChild(view, if (rtl) x else x - width, top, bottom, gravity)
            return if (rtl) width else -width
        }

        /** Lays the view over the whole area. */
        @JvmStatic
        fun fillArea(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            view.layout(left, top, right, bottom)
        }

        /** The room the view takes across, margins included; none when GONE. */
        @JvmStatic
        fun widthOf(view: View): Int = getWidthWithMargins(view)

        @JvmStatic
        private fun layoutChild(view: View, left: Int, top: Int, bottom: Int, gravity: Int) {
            BaseViewGroup.layoutChild(view, left, top, bottom, gravity and Gravity.VERTICAL_GRAVITY_MASK)
        }
    }
}
