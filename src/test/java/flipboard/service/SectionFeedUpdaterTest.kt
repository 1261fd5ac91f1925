/*
 * Loads a section's feed through the feed updater against the stub API server and watches the
 * section's event bus. The first test refreshes a science topic, which gives 3 items without
 * ending the feed. It then refreshes again and expects one more item and the end of the feed. The
 * second test signs in, changes the user's state on the stub server and raises its revision, then
 * expects the app to show the newly followed section after it loads a board's feed.
 */
package flipboard.service

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import flipboard.app.AppUnderTest
import org.robolectric.annotation.experimental.LazyApplication

/**
 * A section's feed comes from the API server page by page, with the section's load events; the
 * user's state revision it carries brings the server's changes down.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SectionFeedUpdaterTest {

    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * Polls for up to 200 rounds of about 25 ms each, roughly five seconds, idling the main looper
     * every round so queued work runs. Either a Done or a Failed event ends the wait, so the
     * assertions that follow must tell success from failure.
     */
    private fun awaitEnd(section: Section, events: List<Section.SectionEvent>) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (events.any { it is Section.SectionEvent.Done || it is Section.SectionEvent.Failed }) return
            Thread.sleep(25)
        }
        throw AssertionError("no end of loading ${section.remoteId}")
    }

    @Test
    fun aFeedLoadsPageByPageUntilTheServerHasNoMore() {
        app = AppUnderTest.start()
        val section = Section("flipboard/topic/science", "topic", "Science", null, null, false)
        val events = ArrayList<Section.SectionEvent>()
        section.eventBus.events().subscribe { events.add(it) }

        SectionFeedUpdater.refreshSections(listOf(section), true, false, 3, emptyList(), emptySet(), null)
        awaitEnd(section, events)
        assertTrue(events.first() is Section.SectionEvent.Started)
        assertEquals(3, section.items.size)
        assertFalse(section.isEndOfFeed)

        events.clear()
        SectionFeedUpdater.refreshSection(section, true, true)
        awaitEnd(section, events)
        // The second page adds the last item, and the feed has ended.
        assertEquals(4, section.items.size)
        assertEquals(1, events.count { it is Section.SectionEvent.Item })
        assertTrue(section.isEndOfFeed)
    }

    @Test
    fun `a change made on the server reaches the app with the next feed it loads`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val followed = { FlipboardManager.instance.user.sections.map { it.remoteId } }
        app.settleUntil { "flipboard/topic/food" in followed() }
        // Another device of the user follows Travel: the server's state moves to a new revision.
        val onServer = app.servers.api.store.users.getValue("1001")
        // The edit and the revision bump are made while holding the store's lock, so anything else
        // that locks the same store sees both together.
        synchronized(app.servers.api.store) {
            onServer.stateData.getAsJsonArray("tocSections").add(JsonParser.parseString(
                """{"remoteid": "flipboard/topic/travel", "title": "Travel", "service": "flipboard", "feedType": "topic"}"""
            ))
            onServer.revision++
        }
        // The app has not seen the change yet, because it has not loaded a feed since the change.
        assertFalse(followed().toString(), "flipboard/topic/travel" in followed())

        app.open(app.linkIntent("flipboard://showsection/auth%2Fflipboard%2Fboard%2Fb-ben-1"))
        app.settleUntil { "flipboard/topic/travel" in followed() }

        assertTrue(followed().toString(), "flipboard/topic/travel" in followed())
    }
}
