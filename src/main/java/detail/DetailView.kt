package detail

import android.graphics.Bitmap
import android.webkit.WebView
import flipboard.activities.BaseActivity
import flipboard.gui.FLWebView
import flipboard.gui.FlipboardWebChromeClient
import flipboard.model.FeedItem
import flipboard.util.ArticleWebViewClient

/**
 * The article part of the detail screen: drives its web view with an [ArticleWebViewClient],
 * reports page loads, links followed off the item's page and load progress, and can show the
 * page in reader mode (its headings, paragraphs and images only).
 */
class DetailView(
    private val activity: BaseActivity,
    val webView: FLWebView,
    private val item: FeedItem?,
    private val callback: ArticleWebViewClient.Callback
) {

    /** Hears when a page starts loading and how far it has got (0 to 100). */
    interface Listener {
        fun onLoadStarted()

        fun onProgress(target: Int)
    }

    private var listener: Listener? = null

    val webClient: ArticleWebViewClient = DetailWebClient()

    /** A detail view for a web page that is not an item; the page is given to [loadUrl]. */
    constructor(activity: BaseActivity, webView: FLWebView, callback: ArticleWebViewClient.Callback) :
        this(activity, webView, null, callback)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = webClient
        webView.webChromeClient = object : FlipboardWebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                listener?.onProgress(newProgress)
            }
        }
        webClient.setListener(object : ArticleWebViewClient.PageLoadListener {
            override fun onPageViewed(timeActive: Long) = callback.onLinkViewed(timeActive)

            override fun onDeepLinkRedirect() = callback.onLinkEnter()

            override fun onPageStarted2(url: String, originalLoaded: Boolean) =
                callback.onPageLoaded(url, originalLoaded)

            override fun onVisibilityChanged(isResumed: Boolean) = Unit
        })
        item?.sourceURL?.let { loadUrl(it) }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /** The address of the page now shown, or null before any page has loaded. */
    fun getSourceUrl(): String? = webView.url

    /** Goes back one page in the web view; false when there is no page to go back to. */
    fun handleBack(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /** Replaces the page with its readable content. */
    fun enterReaderMode() {
        webView.evaluateJavascript(READER_MODE_SCRIPT, null)
    }

    private inner class DetailWebClient : ArticleWebViewClient(activity, item?.sourceURL, item) {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            listener?.onLoadStarted()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            view.evaluateJavascript(READER_CHECK_SCRIPT) { result ->
                callback.onReaderModeAvailable(result == "true")
            }
        }
    }

    companion object {
        /** True when the page's article (or body) has at least three paragraphs of real text. */
        private const val READER_CHECK_SCRIPT = """
            (function() {
              var root = document.querySelector('article') || document.body;
              if (!root) return false;
              var paragraphs = root.getElementsByTagName('p');
              var count = 0;
              for (var i = 0; i < paragraphs.length; i++) {
                if (paragraphs[i].textContent.trim().length >= 100) count++;
              }
              return count >= 3;
            })();
        """

        /** Rebuilds the page from its title and the headings, paragraphs, quotes and images of its article. */
        private const val READER_MODE_SCRIPT = """
            (function() {
              function esc(text) {
                return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
              }
              var root = document.querySelector('article') || document.body;
              if (!root) return;
              var heading = document.querySelector('h1');
              var title = heading ? heading.textContent.trim() : document.title;
              var parts = ['<h1>' + esc(title) + '</h1>'];
              var nodes = root.querySelectorAll('h2, h3, p, blockquote, li, img');
              for (var i = 0; i < nodes.length; i++) {
                var node = nodes[i];
                var tag = node.tagName.toLowerCase();
                if (tag == 'img') {
                  if (node.src) parts.push('<p><img src="' + esc(node.src).replace(/"/g, '&quot;') + '"></p>');
                } else {
                  var text = node.textContent.trim();
                  if (text.length > 0) parts.push('<' + (tag == 'li' ? 'p' : tag) + '>' + esc(text) + '</' + (tag == 'li' ? 'p' : tag) + '>');
                }
              }
              document.head.innerHTML = '<meta name="viewport" content="width=device-width, initial-scale=1">' +
                '<style>body{font-family:serif;line-height:1.6;margin:0 auto;max-width:40em;padding:1em}' +
                'img{max-width:100%;height:auto}</style><title>' + esc(title) + '</title>';
              document.body.innerHTML = parts.join('');
              window.scrollTo(0, 0);
            })();
        """
    }
}
