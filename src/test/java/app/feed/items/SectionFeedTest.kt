package app.feed.items

import android.text.format.DateUtils
import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.openFeed
import flipboard.gui.section.SectionScreenDriver.row
import flipboard.gui.section.SectionScreenDriver.texts
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** A section's feed in the list layout: its rows, and the next page loaded as the reader nears the end. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SectionFeedTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    // No ads: the app builds its ad client once per process, with the ad server of the first test
    // that scrolls a feed, so a later test's ad requests would miss its own server.
    private fun start() = AppUnderTest.start(
        mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true, "pref_key_enable_ads" to false)
    ).also { app = it }

    @Test
    fun `a feed read near its end shows the next page of the server's items`() {
        val app = start()
        val feed = openFeed(app, "flipboard://showsection/flipboard/topic/history")

        // The server sends 30 items a page; the history topic has 32.
        assertNotNull(row(app, feed, "History note 1"))
        assertNotNull(row(app, feed, "History note 32", scrolls = 60))
    }

    @Test
    fun `rows show a status's own text and when each item was posted`() {
        val app = start()
        app.signIn()
        val feed = openFeed(app, "flipboard://showsection/auth/flipboard/coverstories")

        val status = row(app, feed, "Chloe Traveller")!!
        assertTrue(texts(status).toString(), "The night train to the coast runs again from Monday." in texts(status))
        // The server's dateCreated of the status, in seconds.
        val posted = DateUtils.getRelativeTimeSpanString(1765770000 * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, 0).toString()
        assertTrue(texts(status).toString(), posted in texts(status))
    }
}
