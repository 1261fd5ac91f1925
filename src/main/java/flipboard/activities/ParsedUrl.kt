package flipboard.activities

import android.net.Uri

/** A web address taken apart: the whole address, its host and the host without "www.". */
class ParsedUrl private constructor(val url: String, val host: String) {
    /** The host as people read it, without a leading "www.". */
    val domain: String
        get() = host.removePrefix("www.")

    override fun toString(): String = url

    companion object {
        /** The parts of [url]; null when it is not an address with a host. */
        @JvmStatic
        fun parse(url: String?): ParsedUrl? {
            if (url.isNullOrBlank()) return null
            val host = Uri.parse(url).host ?: return null
            return ParsedUrl(url, host)
        }
    }
}
