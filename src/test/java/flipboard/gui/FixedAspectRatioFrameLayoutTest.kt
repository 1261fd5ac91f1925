package flipboard.gui

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FixedAspectRatioFrameLayoutTest {
    @Test
    fun theHeightFollowsTheWidth() {
        val frame = FixedAspectRatioFrameLayout(RuntimeEnvironment.getApplication())
        frame.setAspectRatio(1.7778f)
        frame.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(640, frame.measuredWidth)
        assertEquals(359, frame.measuredHeight)
    }
}
