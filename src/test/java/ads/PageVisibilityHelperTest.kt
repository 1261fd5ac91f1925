/*
 * Checks that the helper reports one start and one end for each visible stretch, with the end
 * giving the stretch's length taken from the Robolectric clock.
 */
package ads

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageVisibilityHelperTest {

    @Test
    fun eachVisibleStretchIsReportedOnceWithItsLength() {
        val events = ArrayList<String>()
        val helper = PageVisibilityHelper(object : PageVisibilityHelper.PageVisibilityListener {
            override fun onVisibilityStarted() {
                events.add("start")
            }

            override fun onVisibilityEnded(timeMs: Long) {
                events.add("end $timeMs")
            }
        })

        helper.setPageVisible(true)
        // Repeating the same visibility state, here and below, must not produce extra events.
        helper.setPageVisible(true)
        // The shadow clock moves exactly 1500 ms, so the end reports 1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        helper.setPageVisible(false)
        helper.setPageVisible(false)

        assertEquals(listOf("start", "end 1500"), events)
    }
}
