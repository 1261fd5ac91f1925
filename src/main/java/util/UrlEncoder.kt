package util

import java.net.URLEncoder

/** Encoding of text for URLs (application/x-www-form-urlencoded, UTF-8). */
object UrlEncoder {

    @JvmStatic
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
