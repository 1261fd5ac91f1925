/*
 * Starts the app with first launch done and opens the launcher screen. For both static files it
 * checks that the copy the app keeps matches, byte for byte, the file in the stub API server's
 * store, and that a cache header was saved. It then checks that values from them reached the
 * config and the service lookups.
 */
package flipboard.service

import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * Config and static files: as the app starts it fetches config.json and services.json from the API
 * server, keeps the copies (with their ETag for the next fetch) and applies them.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ConfigStaticFilesTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `config and services are fetched from the server, kept and applied`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.open(app.launcherIntent())
        app.settle()

        val store = app.servers.api.store
        for (name in listOf("config.json", "services.json")) {
            val resource = FlipboardManager.instance.getTableHandler(name)
            // The expected bytes come from the stub server's own static directory, so the file the
            // app keeps must equal what was served.
            assertArrayEquals(name, store.readData(File(store.staticDir, name)).toByteArray(), resource.file.readBytes())
            assertNotNull(name, resource.cacheHeaders.first)
        }

        // Each assertion reads a different consumer of the files: the config setting store, lookup
        // by service id and lookup by domain.
        assertEquals("https://newsreader.example/terms", ConfigSettingStore.config.termsOfUseURLString)
        assertEquals("Mastodon", FlipboardManager.instance.getConfigService("mastodon").name)
        assertEquals("mastodon", FlipboardManager.instance.getConfigServiceFromDomain("mastodon.example")?.id)
    }
}
