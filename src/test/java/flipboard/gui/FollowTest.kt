package flipboard.gui

import android.widget.ViewFlipper
import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.signIn
import flipboard.gui.section.SectionScreenDriver.view
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** Follow: the follow button of a topic's screen adds the topic to the user's sections; unfollow, once confirmed, takes it off. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FollowTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a topic followed from its screen joins the user's sections and leaves them once the unfollow is confirmed`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        signIn(app)
        val followed = { FlipboardManager.instance.user.sections.map { it.remoteId } }
        val science = openTopic(app, "science")
        view(science.window.decorView, "r6")!!.performClick()
        app.settle()

        val section = openTopic(app, "technology")
        val flipper = { view(section.window.decorView, "q6") as ViewFlipper }
        assertFalse(followed().toString(), "flipboard/topic/technology" in followed())
        assertEquals(0, flipper().displayedChild)

        view(section.window.decorView, "r6")!!.performClick()
        app.settle()
        assertEquals(setOf("flipboard/topic/science", "flipboard/topic/technology"), followed().drop(1).toSet())
        assertEquals(1, flipper().displayedChild)

        view(section.window.decorView, "C6")!!.performClick()
        app.settle()
        assertTrue("flipboard/topic/technology" in followed())
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
        app.settle()
        assertEquals(setOf("flipboard/topic/science"), followed().drop(1).toSet())
        assertEquals(0, flipper().displayedChild)
    }
}
