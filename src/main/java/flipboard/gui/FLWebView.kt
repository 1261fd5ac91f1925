package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The app's web view; reports its overscrolls to a [ScrollListener].
 */
class FLWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    fun interface ScrollListener {
        fun onOverScrolled(x: Int, y: Int, clampedX: Boolean, clampedY: Boolean)
    }

    var scrollListener: ScrollListener? = null

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        scrollListener?.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    companion object {
        /** Schemes the web view opens itself (the app's own scheme is routed by its web client). */
        @JvmField
        val WEB_SCHEMES: Set<String> = setOf("http", "https", "about", "data", "javascript", "flipboard")

        /** Schemes handed to other apps. */
        @JvmField
        val EXTERNAL_SCHEMES: Set<String> = setOf("mailto", "tel", "sms", "smsto", "market", "geo")
    }
}
