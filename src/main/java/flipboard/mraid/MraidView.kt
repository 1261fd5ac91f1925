package flipboard.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * Hosts an MRAID ad (a script tag) in a web view. The page gets a small `mraid` object whose calls
 * (open, expand, close, playVideo, supports) come back to the listeners set here; tel: and sms:
 * links opened by the ad go to their own listeners when the feature is supported.
 */
class MraidView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class NativeFeature(val mraidName: String) {
        TEL("tel"),
        SMS("sms"),
    }

    val webView: WebView = WebView(context)

    private var supportedFeatures: List<NativeFeature> = emptyList()
    private var openBrowser: ((String) -> Unit)? = null
    private var callTel: ((String) -> Unit)? = null
    private var sendSms: ((String) -> Unit)? = null
    private var playVideo: ((String) -> Unit)? = null
    private var onLoaded: (() -> Unit)? = null
    private var onExpanded: (() -> Unit)? = null
    private var onClosed: (() -> Unit)? = null
    private var expanded = false

    init {
        webView.setBackgroundColor(Color.TRANSPARENT)
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setUserAgentFormatter(formatter: (String) -> String) {
        webView.settings.userAgentString = formatter(webView.settings.userAgentString)
    }

    fun setSupportedFeatures(features: List<NativeFeature>) {
        supportedFeatures = features
    }

    fun setMraidNativeFeatureOpenBrowser(listener: (url: String) -> Unit) {
        openBrowser = listener
    }

    fun setMraidNativeFeatureCallTel(listener: (url: String) -> Unit) {
        callTel = listener
    }

    fun setMraidNativeFeatureSendSms(listener: (url: String) -> Unit) {
        sendSms = listener
    }

    fun setMraidNativeFeaturePlayVideo(listener: (url: String) -> Unit) {
        playVideo = listener
    }

    fun setMraidViewLoaded(listener: () -> Unit) {
        onLoaded = listener
    }

    fun setMraidViewExpanded(listener: () -> Unit) {
        onExpanded = listener
    }

    fun setMraidViewClosed(listener: () -> Unit) {
        onClosed = listener
    }

    /**
     * Loads the ad script. A preembedded script already is a whole page and is loaded as it is;
     * any other script is placed in the body of a page that defines the `mraid` object first.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun loadScript(script: String, preembedded: Boolean) {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript(READY_SCRIPT, null)
                onLoaded?.invoke()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        val page = if (preembedded) script else "<html><head><script>$MRAID_SCRIPT</script></head><body style=\"margin:0\">$script</body></html>"
        webView.loadDataWithBaseURL(BASE_URL, page, "text/html", "UTF-8", null)
    }

    /**
     * Collapses an expanded ad; a collapsed ad stays as it is.
     */
    fun close() {
        if (expanded) {
            expanded = false
            webView.evaluateJavascript("mraid._setState('default')", null)
            onClosed?.invoke()
        }
    }

    fun destroy() {
        removeView(webView)
        webView.destroy()
    }

    private fun openUrl(url: String) {
        when {
            url.startsWith("tel:") && NativeFeature.TEL in supportedFeatures -> callTel?.invoke(url)
            url.startsWith("sms:") && NativeFeature.SMS in supportedFeatures -> sendSms?.invoke(url)
            else -> openBrowser?.invoke(url)
        }
    }

    /**
     * Called by the page's `mraid` object on a background thread; everything is handed to the
     * main thread.
     */
    private inner class Bridge {
        @JavascriptInterface
        fun open(url: String) {
            post { openUrl(url) }
        }

        @JavascriptInterface
        fun expand() {
            post {
                if (!expanded) {
                    expanded = true
                    webView.evaluateJavascript("mraid._setState('expanded')", null)
                    onExpanded?.invoke()
                }
            }
        }

        @JavascriptInterface
        fun close() {
            post { this@MraidView.close() }
        }

        @JavascriptInterface
        fun playVideo(url: String) {
            post { playVideo?.invoke(url) }
        }

        @JavascriptInterface
        fun supports(feature: String): Boolean = supportedFeatures.any { it.mraidName == feature }
    }

    private companion object {
        const val BRIDGE_NAME = "MraidBridge"
        const val BASE_URL = "https://localhost/"
        const val READY_SCRIPT = "if (window.mraid && mraid._ready) { mraid._ready(); }"
        const val MRAID_SCRIPT = """
window.mraid = (function() {
  var state = 'loading', listeners = {};
  function fire(event, args) { (listeners[event] || []).slice().forEach(function(l) { l.apply(null, args || []); }); }
  return {
    getVersion: function() { return '2.0'; },
    getState: function() { return state; },
    isViewable: function() { return state !== 'loading' && state !== 'hidden'; },
    addEventListener: function(e, l) { (listeners[e] = listeners[e] || []).push(l); },
    removeEventListener: function(e, l) { var a = listeners[e] || []; var i = a.indexOf(l); if (i >= 0) a.splice(i, 1); },
    open: function(url) { MraidBridge.open(url); },
    expand: function() { MraidBridge.expand(); },
    close: function() { MraidBridge.close(); },
    playVideo: function(url) { MraidBridge.playVideo(url); },
    supports: function(f) { return MraidBridge.supports(f); },
    _setState: function(s) { state = s; fire('stateChange', [s]); },
    _ready: function() { if (state === 'loading') { state = 'default'; fire('ready'); fire('stateChange', [state]); } }
  };
})();
"""
    }
}
