package flipboard.service

import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Ads: a feed the user opens asks the ad server for an ad; the answer is no fill, so no ad is placed. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AdsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun recyclerViewOf(view: android.view.View): androidx.recyclerview.widget.RecyclerView? = when (view) {
        is androidx.recyclerview.widget.RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recyclerViewOf(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `a feed asks the ad server for an ad and, with none to place, shows no ad row and sends no impression`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        val screen = app.open(app.launcherIntent())
        app.settle()
        // The home pager's pages are the section feeds.
        val pager = recyclerViewOf(screen.window.decorView)!!
        val feed = recyclerViewOf(pager.getChildAt(0))!!
        val rows = feed.adapter!!.itemCount
        // Scrolling the feed places ads: the feed asks the ad server for one; with no ad it adds no row.
        feed.scrollBy(0, feed.height / 2)
        app.settle()
        val query = app.servers.ads.requests.single { it.first == "query" }.second
        assertEquals(listOf("auth/flipboard/coverstories"), query["feed_id"])
        assertEquals(rows, feed.adapter!!.itemCount)
        assertTrue(app.servers.ads.requests.none { it.first == "impression" })
    }
}
