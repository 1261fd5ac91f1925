package helpers

import flipboard.service.FlipboardManager

/** Counts the articles the user has opened, across starts of the app. */
object DetailOpenCounter {
    private const val KEY_COUNT = "detail_open_count"

    @JvmStatic
    fun record() {
        val prefs = FlipboardManager.instance.prefs
        prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1).apply()
    }

    /** How many articles have been opened. */
    @JvmStatic
    fun count(): Int = FlipboardManager.instance.prefs.getInt(KEY_COUNT, 0)
}
