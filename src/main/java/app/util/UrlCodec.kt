package app.util

import java.net.URLDecoder

/** Decoding of URL-encoded (application/x-www-form-urlencoded, UTF-8) text. */
object UrlCodec {

    @JvmStatic
    fun decode(encoded: String): String = URLDecoder.decode(encoded, "UTF-8")
}
