package ads

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoSourceResolverTest {

    @Test
    fun videoFilesPlayInTheAppsPlayer() {
        assertEquals(VideoSourceResolver.SourceType.NATIVE,
            VideoSourceResolver.resolveSourceType("https://cdn.example/clip.mp4", null, null, null))
        assertEquals(VideoSourceResolver.SourceType.NATIVE,
            VideoSourceResolver.resolveSourceType("https://cdn.example/watch", "video/mp4", null, null))
    }

    @Test
    fun otherPagesOpenInTheBrowserAndNonWebAddressesAreInvalid() {
        assertEquals(VideoSourceResolver.SourceType.WEBVIEW,
            VideoSourceResolver.resolveSourceType("https://news.example/story", null, null, null))
        // A YouTube page that names no video can only be shown as a page.
        assertEquals(VideoSourceResolver.SourceType.YOUTUBE_WEBVIEW,
            VideoSourceResolver.resolveSourceType("https://www.youtube.com/channel/abc", null, null, null))
        assertEquals(VideoSourceResolver.SourceType.INVALID,
            VideoSourceResolver.resolveSourceType("ftp://files.example/clip.mp4", null, null, null))
        assertEquals("video_native", "video_" + VideoSourceResolver.SourceType.NATIVE.usageName)
    }
}
