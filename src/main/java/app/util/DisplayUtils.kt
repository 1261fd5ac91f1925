package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.TextView
import androidx.annotation.StringRes
import kotlin.math.roundToInt

/** Screen, view, keyboard and intent helpers. */
object DisplayUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The metrics of the whole screen. */
    @JvmStatic
    val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun getScreenWidth(): Int = displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = displayMetrics.heightPixels

    /** [dp] density-independent pixels in pixels on [context]'s screen. */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()

    /** [px] pixels in density-independent pixels on [context]'s screen. */
    @JvmStatic
    fun pixelsToDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).roundToInt()

    /** Runs [action] on the main thread after [delayMillis]. */
    @JvmStatic
    fun postDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed(action, delayMillis)
    }

    /** Runs [action] now when called on the main thread, otherwise posts it there. */
    @JvmStatic
    fun runOnUiThread(action: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }

    /** Whether some activity on the device takes [intent]. */
    @JvmStatic
    fun canResolveIntent(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    /** Opens [url] in whatever app takes a view intent for it; nothing happens when none does. */
    @JvmStatic
    fun openUri(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * An intent that opens [url] in an installed app made for it (one that is not a browser, not this
     * app [ownPackage] and not in [blacklist]), or null when there is no such app.
     */
    @JvmStatic
    fun createAppIntent(context: Context, url: String, ownPackage: String?, blacklist: List<String>?): Intent? {
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: return null
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        val handlers = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (handlers.isEmpty()) return null
        // Browsers take any web address; an app made for this link is one that browsers are not.
        val anyPage = Intent(Intent.ACTION_VIEW, Uri.fromParts(scheme, "//example.com/", null)).addCategory(Intent.CATEGORY_BROWSABLE)
        val browsers = packageManager.queryIntentActivities(anyPage, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo.packageName }.toSet()
        val app = handlers.firstOrNull {
            val name = it.activityInfo.packageName
            name != ownPackage && name !in browsers && (blacklist == null || name !in blacklist)
        } ?: return null
        return intent.setClassName(app.activityInfo.packageName, app.activityInfo.name)
    }

    /**
     * The device's default web user agent in [Pair.first], or, when it can't be read (no web view
     * installed), null there and the error in [Pair.second].
     */
    @JvmStatic
    fun getUserAgentInfo(context: Context): Pair<String?, Throwable?> =
        try {
            Pair(WebSettings.getDefaultUserAgent(context), null)
        } catch (e: RuntimeException) {
            Pair(null, e)
        }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Focuses [view] and shows the keyboard for it ([flags] as for [InputMethodManager.showSoftInput]). */
    @JvmStatic
    fun showKeyboard(context: Context, view: View, flags: Int) {
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, flags)
    }

    /** Full screen: hides the status and navigation bars until the user swipes them back. */
    @JvmStatic
    fun hideSystemUi(activity: Activity) {
        val window = activity.window ?: return
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /** Shows the status and navigation bars again. */
    @JvmStatic
    fun showSystemUi(activity: Activity) {
        val window = activity.window ?: return
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.show(WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    /** Sets [view]'s layer type, when it differs from the current one. */
    @JvmStatic
    fun setLayerType(view: View, layerType: Int) {
        if (view.layerType != layerType) view.setLayerType(layerType, null)
    }

    /** Closes the options and context menus the activity shows. */
    @JvmStatic
    fun dismissPopups(activity: Activity) {
        activity.closeOptionsMenu()
        activity.closeContextMenu()
    }

    /** Puts [text] on the clipboard as plain text. */
    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** [html] as styled text. */
    @JvmStatic
    fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /**
     * The position of [view]'s top-left corner in [ancestor]'s coordinates, written into [out] when
     * given (two ints: x, y).
     */
    @JvmStatic
    fun getLocationInView(view: View, ancestor: View, out: IntArray?): IntArray {
        val result = out ?: IntArray(2)
        var x = 0f
        var y = 0f
        var current: View? = view
        while (current != null && current !== ancestor) {
            x += current.left + current.translationX
            y += current.top + current.translationY
            current = current.parent as? View
            if (current != null && current !== ancestor) {
                x -= current.scrollX
                y -= current.scrollY
            }
        }
        result[0] = x.roundToInt()
        result[1] = y.roundToInt()
        return result
    }

    /**
     * Every view under [root] that is neither [view], nor one of its parents, nor inside it: the
     * siblings of [view] and of each of its parents up to [root].
     */
    @JvmStatic
    fun viewsNotContainingView(view: View, root: View): List<View> {
        val result = ArrayList<View>()
        var child: View = view
        var parent = view.parent as? ViewGroup
        while (parent != null) {
            for (i in 0 until parent.childCount) {
                val sibling = parent.getChildAt(i)
                if (sibling !== child) result.add(sibling)
            }
            if (parent === root) break
            child = parent
            parent = parent.parent as? ViewGroup
        }
        return result
    }

    /** Sets clipChildren and clipToPadding on each parent of [view] up to and with [root]. */
    @JvmStatic
    fun setClipChildrenUpTo(view: View, root: View, clip: Boolean) {
        var parent = view.parent as? ViewGroup
        while (parent != null) {
            parent.clipChildren = clip
            parent.clipToPadding = clip
            if (parent === root) break
            parent = parent.parent as? ViewGroup
        }
    }

    /** The even mix of two colors, channel by channel, alpha included. */
    @JvmStatic
    fun blendColors(first: Int, second: Int): Int = Color.argb(
        (Color.alpha(first) + Color.alpha(second)) / 2,
        (Color.red(first) + Color.red(second)) / 2,
        (Color.green(first) + Color.green(second)) / 2,
        (Color.blue(first) + Color.blue(second)) / 2
    )

    /** Cross-fades into the activity just started from [activity]. */
    @JvmStatic
    fun applyActivityTransition(activity: Activity) {
        @Suppress("DEPRECATION")
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    @JvmStatic
    fun setTextResource(textView: TextView, @StringRes resId: Int) {
        textView.setText(resId)
    }

    @JvmStatic
    fun setText(textView: TextView, text: CharSequence?) {
        textView.text = text
    }
}
