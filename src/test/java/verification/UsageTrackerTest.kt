package verification

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsageTrackerTest {

    @Test
    fun anImpressionCountsOnlyWhileTheSessionRuns() {
        val context = RuntimeEnvironment.getApplication()
        val running = UsageTracker.create(View(context), context, listOf("script"))
        running.recordImpression()
        assertTrue(running.isImpressionRecorded)

        val ended = UsageTracker.create(View(context), context, listOf("script"))
        ended.finish()
        ended.recordImpression()
        assertFalse(ended.isImpressionRecorded)
    }
}
