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
import flipboard.app.AppUnderTest
import org.robolectric.annotation.experimental.LazyApplication

/** A section's feed comes from the API server page by page, with the section's load events. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SectionFeedUpdaterTest {

    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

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
}
