/*
 * Shows a single WebView that is built in code rather than from a layout. On first creation it
 * loads the URL from the arguments that newInstance packs. On re-creation it restores the saved
 * history instead, and its lifetime ends with the fragment's view.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf

/** Shows one web page inside the app. */
class FLWebViewFragment : BaseFragment() {
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        // Links open in this view rather than in another app.
        view.webViewClient = WebViewClient()
        // A saved state replaces the first load, so after a rotation the page the user reached
        // stays in place of the starting URL.
        if (savedInstanceState != null) {
            view.restoreState(savedInstanceState)
        } else {
            // With no URL argument the view stays blank.
            arguments?.getString(ARG_URL)?.let { view.loadUrl(it) }
        }
        webView = view
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        // Clearing the field makes a later onSaveInstanceState skip saving.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "arg_url"
        private const val ARG_NAV_FROM = "arg_nav_from"

        @JvmStatic
        fun newInstance(url: String?, navFrom: String?): FLWebViewFragment =
            FLWebViewFragment().apply { arguments = bundleOf(ARG_URL to url, ARG_NAV_FROM to navFrom) }
    }
}
