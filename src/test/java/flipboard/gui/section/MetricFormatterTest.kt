package flipboard.gui.section

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetricFormatterTest {

    @Test
    fun namesBeyondTheMaximumAreCounted() {
        assertEquals("A, B, C +2", MetricFormatter.format(listOf("A", "B", "C", "D", "E"), 3))
        assertEquals("A, B", MetricFormatter.format(listOf("A", "B"), 3))
        assertNull(MetricFormatter.format(emptyList(), 3))
    }

    @Test
    fun followerCountIsShortened() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("12K followers", MetricFormatter.getHumanReadableFollowerCount(context, 12_345L))
    }
}
