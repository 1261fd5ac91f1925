package flipboard.model

import android.net.Uri
import flipboard.service.FlapBaseUrlOverride

/** Sorts logged requests by the server they went to. */
object RequestLogEntry {
    /** The ad server's endpoints. */
    private val AD_API_PATHS = listOf("/query", "/impression", "/metric", "/click", "/ads/")

    /** A request to the app's API server, whichever base URL is in use. */
    @JvmStatic
    fun isFlipboardApiRequest(url: String?): Boolean {
        return url != null && url.startsWith(FlapBaseUrlOverride.getBaseUrl())
    }

    /** A request to one of the ad server's endpoints. */
    @JvmStatic
    fun isAdApiRequest(url: String?): Boolean {
        if (url == null || isFlipboardApiRequest(url)) return false
        val path = Uri.parse(url).path ?: return false
        return AD_API_PATHS.any { path.startsWith(it) }
    }
}
