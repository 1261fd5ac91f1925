package ads

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    @Test
    fun theAttributionSdksOwnPushesAreNotShownToTheUser() {
        assertTrue(AdsManager.isAdPush(mapOf("adjust_purpose" to "uninstall detection")))
        assertFalse(AdsManager.isAdPush(mapOf("title" to "News", "alert" to "A story")))
    }
}
