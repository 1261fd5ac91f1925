/*
 * Runs the app against its stub servers, signed in as user 1001, and opens the friend finder by
 * its app link. Assertions read the screen's rendered texts, act on rows of its feed list and then
 * check the stub server's store. The second test rebinds an existing row's view holder to another
 * person's adapter position, the way a recycled row would be, and checks that the avatar's old
 * drawable is cleared.
 */
package flipboard.gui.section

import flipboard.activities.GenericFragmentActivity
import flipboard.app.AppUnderTest
import flipboard.gui.FLMediaView
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.find
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Find friends: the app link opens the people the server suggests, page after page; one followed there is followed on the server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FindFriendsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `the friend finder lists the people the server suggests and follows the one picked`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()

        val screen = app.open(app.linkIntent("flipboard://showfriendfinder"))
        app.settle()

        assertEquals(GenericFragmentActivity::class.java, screen.javaClass)
        val shown = texts(screen.window.decorView)
        // Three a page: the fourth comes from the second page.
        assertTrue(shown.toString(), shown.containsAll(listOf("Ben Writer", "Chloe Traveller", "Dev Gardener", "Eve Astronomer")))
        assertFalse(shown.toString(), "Ada Reader" in shown)

        val list = feedList(screen.window.decorView)!!
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { "Chloe Traveller" in texts(it) }
        // The row's view named r6 is clicked; the follow must reach the stub store as 1003 in user
        // 1001's following list.
        view(row, "r6")!!.performClick()
        app.settle()
        assertTrue(app.servers.api.store.users["1001"]!!.following.contains("1003"))
    }

    @Test
    fun `a row bound again to a person without a picture drops the previous picture`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        // Clears the picture of user 1005 in the stub store before the screen loads. The test
        // relies on Eve Astronomer's row coming from that user.
        app.servers.api.store.users["1005"]!!.image = null

        val screen = app.open(app.linkIntent("flipboard://showfriendfinder"))
        app.settle()

        val list = feedList(screen.window.decorView)!!
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val ben = list.getChildViewHolder(rows.single { "Ben Writer" in texts(it) })
        val avatar = find<FLMediaView>(ben.itemView)!!.getOrCreateImageView()
        // Ben's avatar must hold a drawable first, or the null check after rebinding would prove
        // nothing.
        assertNotNull(avatar.drawable)
        // Binds Ben's holder to Eve's position through the adapter itself. The settle afterwards
        // lets any pending image work finish before the check.
        list.adapter!!.onBindViewHolder(ben, list.getChildAdapterPosition(rows.single { "Eve Astronomer" in texts(it) }))
        app.settle()
        assertNull(avatar.drawable)
    }
}
