/*
 * Adds a science topic section through the running user, then reads the sections back through a
 * new UserSession2 for that user's uid and checks that the section's title, feed type and
 * subscription are kept, while a session for another uid does not have it.
 */
package flipboard.service

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import flipboard.app.AppUnderTest
import org.junit.After
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserSectionsDatabaseTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun aSessionLoadsTheSectionsTheUserAddedBefore() {
        // Starts with no prefs, so the uid is read from the user rather than fixed in the test.
        app = AppUnderTest.start()
        val user = FlipboardManager.instance.user
        user.addSectionDefault(Section("flipboard/topic/science", "topic", "Science", null, null, false), false, false, "test", null, null)

        val reloaded = UserSession2(user.uid)
        val science = reloaded.sections.single { it.remoteId == "flipboard/topic/science" }
        assertEquals("Science", science.title)
        assertEquals("topic", science.feedType)
        assertEquals(true, science.isSubscribed)
        // Another user's session does not see them.
        assertEquals(0, UserSession2("1002").sections.count { it.remoteId == "flipboard/topic/science" })
    }
}
