/*
 * Follows a topic and a person through the app's own controls and checks both the app's user and
 * the stub server's store. The topic test compares the user's section ids with the server's
 * tocSections. It clicks r6 to follow, then C6 and the dialog's positive button to unfollow, and
 * watches the q6 flipper move between children 0 and 1. The server's state catches up only after
 * the app's delayed push, so those checks go through awaitSync. The person test opens a user's
 * page by app link and compares the server's follower count before and after.
 */
package flipboard.gui

import android.widget.ViewFlipper
import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.pageToolbar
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
import stubserver.followerCount

/**
 * Follow: the follow button of a topic's screen adds the topic to the user's sections, which the
 * app syncs to the server's state; the unfollow, once confirmed, takes it off both. A person
 * followed from her page's toolbar is followed on the server.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FollowTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a topic followed from its screen joins the user's sections and the server's state until unfollowed`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        // These are lambdas rather than values, so each assertion reads the sections of the app
        // and of the server as they are at that moment.
        val followed = { FlipboardManager.instance.user.sections.map { it.remoteId } }
        val onServer = {
            app.servers.api.store.users.getValue("1001").stateData.getAsJsonArray("tocSections")
                .map { it.asJsonObject.get("remoteid").asString }
        }
        // The user's sections came down from the server at sign-in.
        assertTrue(followed().toString(), followed().containsAll(onServer()))
        val section = openTopic(app, "technology")
        val flipper = { view(section.window.decorView, "q6") as ViewFlipper }
        assertFalse(followed().toString(), "flipboard/topic/technology" in followed())
        assertEquals(0, flipper().displayedChild)

        // After the click on r6 the test expects the topic among the user's sections and the
        // flipper on child 1.
        view(section.window.decorView, "r6")!!.performClick()
        app.settle()
        assertTrue(followed().toString(), "flipboard/topic/technology" in followed())
        assertEquals(1, flipper().displayedChild)
        awaitSync(app) { "flipboard/topic/technology" in onServer() }
        assertTrue(onServer().toString(), "flipboard/topic/technology" in onServer())

        view(section.window.decorView, "C6")!!.performClick()
        app.settle()
        // The click on C6 alone changes nothing: the topic stays followed until the dialog's
        // button1 is clicked.
        assertTrue("flipboard/topic/technology" in followed())
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
        app.settle()
        assertFalse(followed().toString(), "flipboard/topic/technology" in followed())
        assertEquals(0, flipper().displayedChild)
        awaitSync(app) { "flipboard/topic/technology" !in onServer() }
        // The server's list must end as exactly these ids in this order, so the follow and
        // unfollow leave nothing behind in the stored state.
        assertEquals(listOf("flipboard/topic/science", "flipboard/topic/food", "auth/flipboard/magazine/m-ada-1", "flipboard/user/1002"), onServer())
    }

    @Test
    fun `a person followed from her link's page is followed on the server until unfollowed`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        // Counts again on each call, so settleUntil can wait for the server's count to change.
        val followers = { app.servers.api.store.followerCount(app.servers.api.store.users.getValue("1005")) }
        val before = followers()
        val eve = app.open(app.linkIntent("flipboard://showsection/flipboard%2Fuser%2F1005"))
        app.settle()
        val toolbar = pageToolbar(eve)!!

        view(toolbar, "r6")!!.performClick()
        // Waits until the server counts one more follower; settleUntil stops quietly after its
        // rounds, so a miss shows up in the assertion that follows.
        app.settleUntil { followers() == before + 1 }
        assertEquals(before + 1, followers())
        app.settle()
        assertEquals(1, (view(pageToolbar(eve)!!, "q6") as ViewFlipper).displayedChild)
        view(toolbar, "C6")!!.performClick()
        app.settle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
        app.settleUntil { followers() == before }
        assertEquals(before, followers())
    }

    /** The app pushes its state a few seconds after the last change. */
    private fun awaitSync(app: AppUnderTest, done: () -> Boolean) {
        // At most 30 rounds of settle(10), each sleeping 10 × 50 ms, give the push about 15
        // seconds of real time. The loop returns as soon as done holds, and otherwise ends without
        // failing, leaving that to the caller's assertion.
        repeat(SYNC_WAIT_ROUNDS) {
            if (done()) return
            app.settle(10)
        }
    }

    private companion object {
        const val SYNC_WAIT_ROUNDS = 30
    }
}
