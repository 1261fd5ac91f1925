package settings

import flipboard.service.GlobalPrefs

/** Where web pages open: the app's own web view (the default) or the device's browser. */
object BrowserSettings {
    private const val KEY_USE_INTERNAL_BROWSER = "pref_key_use_internal_browser"

    @JvmStatic
    fun useInternalBrowser(): Boolean = GlobalPrefs.getGlobalSharedPrefs().getBoolean(KEY_USE_INTERNAL_BROWSER, true)
}
