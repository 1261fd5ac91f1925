package settings

import flipboard.service.FlipboardManager

/** Which layout the article screen uses: the standard one or the alternate one. */
object DetailLayoutSetting {
    const val KEY = "pref_key_detail_alternate_layout"

    @JvmStatic
    fun useAlternateLayout(): Boolean = FlipboardManager.instance.prefs.getBoolean(KEY, false)
}
