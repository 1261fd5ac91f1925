/*
 * Starts the app with pref_key_ngl_enabled on, signs in as user 1001 and opens the science topic.
 * Each test opens an item's overflow sheet by its view name, taps sheet entries by their text and
 * then reads the stub server's store. The report test checks that nothing is sent until the final
 * confirmation. The second test fetches the stub feed over HTTP to see which titles the server
 * itself still returns.
 */
package flipboard.gui.section

import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.sheetTexts
import flipboard.gui.section.SectionScreenDriver.tapInSheet
import flipboard.gui.section.SectionScreenDriver.view
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubserver.strings
import java.net.URL

/**
 * Item sheets: an item's overflow menu and its report sheet, whose confirmed report reaches the
 * server; the feed row's menu offers no Share (the row has its own share button) and, for an item the
 * server lets be muted, muting its source; its show-less sheet and mute choice, kept in the user's
 * state on the server, whose next feed leaves the items out.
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
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val section = openTopic(app, "science")

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        assertTrue(sheetTexts().toString(), sheetTexts().containsAll(listOf("Like", "View on web", "Copy link", "Report")))

        tapInSheet(app, "Report")
        assertTrue(sheetTexts().toString(), sheetTexts().containsAll(listOf("Inappropriate", "Spam", "Hateful", "Misleading")))
        // Picking Spam alone sends nothing; the report is stored only once the sheet's Report
        // button confirms it.
        tapInSheet(app, "Spam")
        assertTrue(app.servers.api.store.reports.isEmpty())
        tapInSheet(app, "Report")

        // single() also fails if the confirmation sent more than one report.
        val report = app.servers.api.store.reports.single()
        assertEquals("1001", report["userid"])
        assertEquals("spam", report["type"])
        assertEquals("sa-sci-1", report["oid"])
        assertEquals("flipboard/topic/science", report["section"])
    }

    @Test
    fun `a row's menu offers no Share, show less hides the item and a muted source its items, in the user's state and the next feed`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val ada = app.servers.api.store.users["1001"]!!
        // Reads user 1001's science feed from the stub API with nostream=1 and returns the titles
        // of its stream entries in order.
        fun serverFeed() = JsonParser.parseString(
            URL("${app.servers.api.baseUrl}/v1/users/updateFeed/1001?nostream=1&sections=flipboard/topic/science").readText()
        ).asJsonObject.getAsJsonArray("stream").map { it.asJsonObject.get("title").asString }
        val section = openTopic(app, "science")

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        assertTrue(sheetTexts().toString(), "Mute science.news.example" in sheetTexts() && "Share" !in sheetTexts())
        tapInSheet(app, "Show less like this")
        tapInSheet(app, "OK")
        // The hidden URL is read from the state the app sent to the server, not from the app's
        // memory.
        val sentState = app.servers.api.store.state(ada).getAsJsonObject("data")
        assertEquals(listOf("https://science.news.example/telescope"), sentState.strings("hiddenURLs"))
        // The telescope item is gone, and the other three titles keep their order.
        assertEquals(listOf("Why the sky is dark at night", "Bees can count to four", "The coldest place in the solar system"), serverFeed())

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        tapInSheet(app, "Mute science.news.example")
        // The mute reaches the stored state only after further settling, so the test waits for the
        // domain to appear there before comparing.
        app.settleUntil { "science.news.example" in ada.stateData.strings("mutedSourceDomains") }
        assertEquals(listOf("science.news.example"), ada.stateData.strings("mutedSourceDomains"))
        // Every remaining item comes from the muted domain, so the server's next feed is empty.
        assertEquals(emptyList<String>(), serverFeed())
    }
}
