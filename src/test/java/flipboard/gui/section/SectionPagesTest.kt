package flipboard.gui.section

import flipboard.activities.SectionActivity
import flipboard.app.AppUnderTest
import flipboard.flip.FlipView
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.find
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubserver.obj

/**
 * With the new feed layout off (the app's default), a section shows its items on pages that flip,
 * loading its next items when the last page is reached; an empty section shows the no-content page
 * under its title, and once the app's enablengl link is opened a section shows its list.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SectionPagesTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a section's items stand on pages that flip and the last page loads the next ones`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        // More items than the app asks for at once (30): the rest come with the next page.
        val science = app.servers.api.store.section("flipboard/topic/science")!!
        repeat(30) { science.items += obj("id" to "sci-more-$it", "type" to "post", "service" to "flipboard", "title" to "More science $it") }

        val screen = openTopic(app, "science")
        assertEquals(SectionActivity::class.java, screen.javaClass)
        val flipView = find<FlipView>(screen.window.decorView)!!
        val pager = feedList(flipView)!!
        // The page in view, as the flip view holds it.
        val shown = { pager.findViewHolderForAdapterPosition(flipView.getCurrentPageIndex())!!.itemView.let { find<SectionPage>(it)!! } }
        assertTrue(texts(shown()).toString(), "A telescope the size of a city block" in texts(shown()))
        assertTrue(shown().items.size in 1..3)
        // Muting another source leaves this page's items in place.
        FlipboardManager.instance.user.muteSourceDomain("travel.news.example")
        app.settle()
        assertTrue(texts(shown()).toString(), "A telescope the size of a city block" in texts(shown()))
        // Landing on the first page tells the ad manager, which asks the ad server for an ad.
        app.settleUntil { app.servers.ads.requests.any { it.first == "query" } }
        assertEquals(listOf("flipboard/topic/science"), app.servers.ads.requests.first { it.first == "query" }.second["feed_id"])

        val firstLoad = pager.adapter!!.itemCount
        assertTrue(firstLoad > 1)
        flipView.flipTo(firstLoad - 1, true)
        app.settle()
        assertEquals(34, (screen as SectionActivity).getReportSection()!!.items.size)
        assertTrue(pager.adapter!!.itemCount > firstLoad)

        flipView.flipTo(pager.adapter!!.itemCount - 1, true)
        app.settle()
        assertTrue(texts(shown()).toString(), texts(shown()).any { it.startsWith("More science 2") })
    }

    @Test
    fun `an empty section shows the no-content page and after the enablengl link a section shows its list`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }

        val empty = app.open(app.linkIntent("flipboard://showsection/auth%2Fflipboard%2Fcurator%2Fnotifications"))
        app.settle()
        val noContent = find<NoContentSectionView>(empty.window.decorView)!!
        assertTrue(texts(noContent).toString(), "Nothing here yet" in texts(noContent))
        // Its header shows the section's title, which the feed tells.
        assertTrue(texts(noContent).toString(), "Notifications" in texts(noContent))

        app.open(app.linkIntent("flipboard://enablengl"))
        val list = openTopic(app, "science")
        assertNull(find<SectionPage>(list.window.decorView))
        assertNotNull(feedList(list.window.decorView))
        assertTrue("A telescope the size of a city block" in texts(list.window.decorView))
    }
}
