package flipboard.util

import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.nio.ByteBuffer

/** Images: a screen of the app has the image loader fetch an image from the API server into its cache. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ImagesTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `an image of the server is loaded and cached, a missing one fails`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        val screen = app.open(app.launcherIntent())
        val base = app.servers.api.baseUrl

        val url = "$base/images/travel.png"
        val image = ImageLoader.createBuilder(screen).load(url)
        // The loader and its disk cache live as long as the process: an earlier test may have shown the image.
        ImageLoader.clearDiskCache()
        assertFalse(image.isCached(1200, 800))

        var loaded: android.util.Pair<ByteArray, String>? = null
        image.fetchDownloadBytes()!!.subscribe({ loaded = it.get() }, { throw it })
        var missing: Throwable? = null
        ImageLoader.createBuilder(screen).load("$base/images/nowhere.png").fetchDownloadBytes()!!
            .subscribe({}, { missing = it })
        repeat(10) { if (loaded == null || missing == null) app.settle() }

        // A PNG of the size the server gives the image: the IHDR chunk holds width and height.
        val bytes = loaded!!.first
        assertEquals("image/png", loaded!!.second)
        val header = ByteBuffer.wrap(bytes, 16, 8)
        assertEquals(1200, header.int)
        assertEquals(800, header.int)
        assertTrue(image.isCached(1200, 800))
        assertNotNull(missing)
    }
}
