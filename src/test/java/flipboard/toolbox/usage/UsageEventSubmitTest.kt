/*
 * Sends one usage event while the stub API server is stopped and a second through a new server,
 * using usage_events.json in the app's files directory as the on-device cache. No event is made
 * until the config names the stub's usage path, so both events aim at the store the test later
 * reads.
 */
package flipboard.toolbox.usage

import flipboard.app.AppUnderTest
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubserver.ApiServer
import stubserver.StubServers
import java.io.File

/**
 * Usage events as the app sends them to the usage host its config names: with the device's shared
 * data; while the host can't be reached they stay on the device and go out with the next send.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UsageEventSubmitTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `an event the usage host can't take stays on the device and goes out with the next one`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val usageHost = "${app.servers.api.baseUrl}/v1/usage/events"
        app.settleUntil { ConfigSettingStore.getConfig().usageV2Host == usageHost }
        fun enter(section: String) = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section).submit(true)
        // Only events whose event_data has a section_id count, so any other usage events in the
        // store are left out of the comparison.
        fun sent(server: ApiServer) = server.store.usageEvents.filter { it.getAsJsonObject("event_data")?.has("section_id") == true }
        val cache = File(app.application.filesDir, "usage_events.json")

        // With the server stopped the submit cannot go through, so the event is expected to end up
        // in the cache file.
        app.servers.api.stop()
        enter("auth/while-down")
        app.settle()
        assertTrue(cache.readText().contains("auth/while-down"))

        // The host is back, on its address.
        val again = ApiServer(StubServers.defaultDataDir())
        try {
            enter("auth/after")
            // The new server is polled until it has both events and the cache file is gone, which
            // shows the held event went out with the new one, oldest first.
            app.settleUntil { sent(again).size == 2 && !cache.exists() }
            assertEquals(listOf("auth/while-down", "auth/after"), sent(again).map { it.getAsJsonObject("event_data").get("section_id").asString })
            val properties = sent(again).last().getAsJsonObject("properties")
            assertEquals(FlipboardManager.instance.udid, properties.get("udid").asString)
            assertEquals("android", properties.get("prod_type").asString)
            assertFalse(cache.exists())
        } finally {
            // Stopped even when an assertion fails, so the second server does not outlive the
            // test.
            again.stop()
        }
    }
}
