package flipboard.gui.section

import android.webkit.WebView
import flipboard.activities.DetailActivity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import detail.ImageDetailView
import flipboard.activities.SectionActivity
import flipboard.app.AppUnderTest
import flipboard.app.ComposeScreens
import flipboard.gui.section.item.StatusItemComposeView
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.gui.section.SectionScreenDriver.row
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Opening an item: a tapped entry of a topic's feed opens the item's article in the detail screen; a
 * status tapped in the home feed opens on a page of its own with its text (its card, bound to a flip and back,
 * drops the flip's attribution), a tapped image with its picture.
 */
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

    @Test
    fun `a tapped status opens with its text and a tapped image with its picture`() {
        // No ads while the feed is scrolled (the app builds its ad client once per process).
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_enable_ads" to false)).also { app = it }
        app.signIn()
        // The home feed, with the app's default layout: the status opens on a page.
        val feed = app.open(app.launcherIntent())
        // The list of the home's first page (For You).
        val rows = feedList(feedList(feed.window.decorView)!!.getChildAt(0))!!

        row(app, feed, "Chloe Traveller", list = rows)!!.performClick()
        app.settle()
        val status = app.open(shadowOf(app.application).nextStartedActivity)
        assertEquals(SectionActivity::class.java, status.javaClass)
        // Its page holds the status's card, which shows the status (its caption once drawn) and its author.
        app.settleUntil { "Chloe Traveller" in ComposeScreens.texts(status.window.decorView) }
        assertTrue(ComposeScreens.texts(status.window.decorView).toString(), "Chloe Traveller" in ComposeScreens.texts(status.window.decorView))
        assertEquals("The night train to the coast runs again from Monday.", statusCards(status.window.decorView).single().getItem().plainText)
        // The card bound to a flip of the status shows its attribution, and no more once bound back to the status.
        val card = statusCards(status.window.decorView).single()
        val plain = card.getItem()
        val page = (status as SectionActivity).getReportSection()
        card.bindItem(null, page, FeedItem().apply {
            type = "status"; id = "flip-1"; authorDisplayName = "Bob Flipper"; refersTo = plain; commentary = CommentaryResult.Item()
            sectionLinks = listOf(FeedSectionLink().apply { remoteid = "auth/flipboard/magazine/m-bob"; title = "Bob's picks"; feedType = "magazine" })
        })
        app.settle()
        assertTrue(ComposeScreens.texts(status.window.decorView).toString(), "Bob's picks" in ComposeScreens.texts(status.window.decorView))
        card.bindItem(null, page, plain)
        app.settle()
        assertFalse(ComposeScreens.texts(status.window.decorView).toString(), "Bob's picks" in ComposeScreens.texts(status.window.decorView))

        row(app, feed, "The valley at dawn", list = rows)!!.performClick()
        app.settle()
        val detail = app.open(shadowOf(app.application).nextStartedActivity)
        assertEquals(DetailActivity::class.java, detail.javaClass)
        val container = view(detail.window.decorView, "detail_image_container") as android.view.ViewGroup
        val picture = ((container.getChildAt(0) as ImageDetailView).getChildAt(0) as ImageView).drawable
        assertTrue("$picture", picture is BitmapDrawable && picture.bitmap != null)
    }

    private fun statusCards(view: android.view.View): List<StatusItemComposeView> = (view as? StatusItemComposeView)?.let { listOf(it) }
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { statusCards(group.getChildAt(it)) } }.orEmpty()
}
