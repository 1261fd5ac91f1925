package ads

import android.content.pm.PackageManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import flipboard.service.FlipboardManager
import java.util.Locale

/** Decides how a video is played: YouTube player or app, a web page, or the app's own player. */
object VideoSourceResolver {

    private const val YOUTUBE_PACKAGE = "com.google.android.youtube"
    private val YOUTUBE_HOSTS = setOf("youtube.com", "www.youtube.com", "m.youtube.com", "youtu.be")
    private val NATIVE_EXTENSIONS = setOf("mp4", "m4v", "webm", "3gp", "m3u8")

    enum class SourceType(val usageName: String) {
        /** In the app's YouTube player screen. */
        YOUTUBE_API("youtube_api"),
        /** In the YouTube app. */
        YOUTUBE_APP("youtube_app"),
        /** A YouTube page in the browser. */
        YOUTUBE_WEBVIEW("youtube_webview"),
        /** Any other web page. */
        WEBVIEW("webview"),
        /** A video file, in the app's own player. */
        NATIVE("native"),
        /** Not a playable address. */
        INVALID("invalid")
    }

    /** Whether the device can decode H.264 video, which the app's player and video ads need. */
    @JvmStatic
    fun isSupported(): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true) }
        }

    /**
     * How to play [url]: YouTube videos play in the app's YouTube player when the YouTube app (whose
     * service the player uses) is installed, or in the YouTube app itself on TV devices, otherwise in
     * the browser; a video file (by [mimeType], an [h264Url] or the file extension) to the app's
     * player; any other web address to the browser.
     */
    @JvmStatic
    fun resolveSourceType(url: String, mimeType: String?, service: String?, h264Url: String?): SourceType {
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase(Locale.US)
        if ((scheme != "http" && scheme != "https") || uri.host.isNullOrEmpty()) return SourceType.INVALID
        val host = uri.host!!.lowercase(Locale.US)
        if (host in YOUTUBE_HOSTS || service == "youtube") {
            return when {
                uri.getQueryParameter("v") == null || !isYouTubeInstalled() -> SourceType.YOUTUBE_WEBVIEW
                FlipboardManager.instance.isTv -> SourceType.YOUTUBE_APP
                else -> SourceType.YOUTUBE_API
            }
        }
        val extension = uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase(Locale.US)
        if (h264Url != null || mimeType?.startsWith("video/") == true || extension in NATIVE_EXTENSIONS) {
            return SourceType.NATIVE
        }
        return SourceType.WEBVIEW
    }

    private fun isYouTubeInstalled(): Boolean = try {
        FlipboardManager.instance.context.packageManager.getPackageInfo(YOUTUBE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
