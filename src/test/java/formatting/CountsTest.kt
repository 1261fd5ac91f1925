package formatting

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountsTest {
    @Test
    fun countsFromAThousandOnAreShortenedAndRoundedDown() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("999", formatCount(compactCount(999), context, false))
        assertEquals("1.9K", formatCount(compactCount(1999), context, false))
        assertEquals("12 M", formatCount(compactCount(12_000_000), context, true))
    }
}
