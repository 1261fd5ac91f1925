package flipboard.gui.section

import android.webkit.WebView
import flipboard.activities.DetailActivity
import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Opening an item: a tapped entry of a topic's feed opens the item's article in the detail screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OpenItemTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a tapped post of the feed opens its article in the detail screen`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        val section = openTopic(app, "science")

        val list = feedList(section.window.decorView)!!
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "A telescope the size of a city block" in texts(it) }
        row.performClick()
        app.settle()

        val opened = shadowOf(app.application).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, opened.component!!.className)
        val detail = app.open(opened)
        assertEquals(DetailActivity::class.java, detail.javaClass)
        val webView = view(detail.window.decorView, "detail_web_view") as WebView
        assertEquals("https://science.news.example/telescope", shadowOf(webView).lastLoadedUrl)
    }
}
