package util

import java.net.URLEncoder

/** Encoding of text for URLs (application/x-www-form-urlencoded, UTF-8). */
object UrlEncoder {

    /** [value] encoded; null encodes as the empty string. */
    @JvmStatic
    fun encode(value: String?): String = URLEncoder.encode(value.orEmpty(), "UTF-8")
}
