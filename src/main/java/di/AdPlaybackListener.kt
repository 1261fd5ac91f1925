package di

import android.webkit.WebView
import flipboard.util.Logger

/**
 * The viewability session of an ad creative that carries its own measurement script (a
 * preembedded web ad): made for the ad's web view once it has loaded, started each time the ad
 * comes into view and finished when it leaves.
 */
class AdPlaybackListener private constructor(val webView: WebView) {
    var isStarted = false
        private set
    var isFinished = false
        private set

    /** The ad came into view; ignored once the session is finished. */
    fun start() {
        if (isFinished || isStarted) return
        isStarted = true
        log.debug("ad session started for %s", webView)
    }

    /** The ad left the view; the session ends and later calls are ignored. */
    fun finish() {
        if (isFinished) return
        isFinished = true
        log.debug("ad session finished for %s", webView)
    }

    companion object {
        private val log = Logger.create("ad-session")

        @JvmStatic
        fun create(webView: WebView): AdPlaybackListener = AdPlaybackListener(webView)
    }
}
