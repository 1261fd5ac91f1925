package flipboard.util

import flipboard.service.FlipboardManager
import json.toPrettyJson

/** What a bug report attaches about the settings the app runs with. */
object ContentProviders {
    /** The server configuration the app runs with, as JSON; null when there is none. */
    @JvmStatic
    fun environment(): String? = FlipboardManager.instance.fetchConfig().toPrettyJson()
}
