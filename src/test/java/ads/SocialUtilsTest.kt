package ads

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SocialUtilsTest {

    @Test
    fun usageEventsCarrySectionIdsWithoutTheAuthPrefix() {
        assertEquals("flipboard/magazine/1", SocialUtils.stripAuthPrefix("auth/flipboard/magazine/1"))
        assertEquals("flipboard/topic/food", SocialUtils.stripAuthPrefix("flipboard/topic/food"))
        assertEquals(null, SocialUtils.stripAuthPrefix(null))
    }
}
