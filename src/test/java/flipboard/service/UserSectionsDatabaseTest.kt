package flipboard.service

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserSectionsDatabaseTest {

    @Test
    fun aSessionLoadsTheSectionsTheUserAddedBefore() {
        FlipboardManager(RuntimeEnvironment.getApplication())
        val user = UserSession2("1001")
        user.addSectionDefault(Section("flipboard/topic/science", "topic", "Science", null, null, false), false, false, "test", null, null)

        val reloaded = UserSession2("1001")
        val science = reloaded.sections.single { it.remoteId == "flipboard/topic/science" }
        assertEquals("Science", science.title)
        assertEquals("topic", science.feedType)
        assertEquals(true, science.isSubscribed)
        // Another user's session does not see them.
        assertEquals(0, UserSession2("1002").sections.count { it.remoteId == "flipboard/topic/science" })
    }
}
