package flipboard.gui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseViewGroupTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun measured(width: Int, height: Int, margin: Int) = View(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(width, height).apply { setMargins(margin, margin, margin, margin) }
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }

    @Test
    fun aChildIsPlacedByItsVerticalGravityAndReportsItsWidthWithMargins() {
        val child = measured(40, 20, 5)
        val used = BaseViewGroup.layoutChild(child, 10, 0, 100, Gravity.BOTTOM)
        assertEquals(50, used)
        assertEquals(15, child.left)
        assertEquals(75, child.top)
        BaseViewGroup.layoutChild(child, 10, 0, 100, Gravity.CENTER_VERTICAL)
        assertEquals(40, child.top)
    }

    @Test
    fun aGoneChildTakesNoRoom() {
        val child = measured(40, 20, 5).apply { visibility = View.GONE }
        assertEquals(0, BaseViewGroup.layoutChild(child, 0, 0, 100, Gravity.TOP))
    }

    @Test
    fun anActionBarPlacesByTheTrailingEdgeInEitherDirection() {
        val child = measured(30, 20, 0)
        assertEquals(-30, ActionBarLayout.placeAligned(child, 200, 0, 40, Gravity.CENTER_VERTICAL, false))
        assertEquals(170, child.left)
        assertEquals(30, ActionBarLayout.placeAligned(child, 0, 0, 40, Gravity.CENTER_VERTICAL, true))
        assertEquals(0, child.left)
        assertEquals(10, child.top)
    }
}
