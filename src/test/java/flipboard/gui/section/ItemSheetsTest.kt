package flipboard.gui.section

import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.sheetTexts
import flipboard.gui.section.SectionScreenDriver.tapInSheet
import flipboard.gui.section.SectionScreenDriver.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Item sheets: an item's overflow menu and its report sheet, whose confirmed report reaches the server;
 * the feed row's menu offers sharing, and muting the source of an item the server lets be muted.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ItemSheetsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `an item reported as spam from its overflow menu is flagged on the server`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        val section = openTopic(app, "science")

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        assertTrue(sheetTexts().toString(), sheetTexts().containsAll(listOf("Like", "View on web", "Copy link", "Report")))

        tapInSheet(app, "Report")
        assertTrue(sheetTexts().toString(), sheetTexts().containsAll(listOf("Inappropriate", "Spam", "Hateful", "Misleading")))
        tapInSheet(app, "Spam")
        assertTrue(app.servers.api.store.reports.isEmpty())
        tapInSheet(app, "Report")

        val report = app.servers.api.store.reports.single()
        assertEquals("1001", report["userid"])
        assertEquals("spam", report["type"])
        assertEquals("sa-sci-1", report["oid"])
        assertEquals("flipboard/topic/science", report["section"])
    }

    @Test
    fun `a feed row's menu shares the item and mutes its source when the server allows it`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val section = openTopic(app, "science")

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        assertTrue(sheetTexts().toString(), sheetTexts().containsAll(listOf("Share", "Mute science.news.example")))

        tapInSheet(app, "Mute science.news.example")
        val muted = { app.servers.api.store.users["1001"]!!.stateData.getAsJsonArray("mutedSourceDomains")?.map { it.asString }.orEmpty() }
        app.settleUntil { "science.news.example" in muted() }
        assertEquals(listOf("science.news.example"), muted())
    }
}
