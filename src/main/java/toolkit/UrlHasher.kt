package toolkit

import java.security.MessageDigest

/** The short, stable id of a URL that section ids of web pages are made from. */
object UrlHasher {

    /** The SHA-1 of [url] (UTF-8) as lowercase hex; the same URL always gives the same id. */
    @JvmStatic
    fun hash(url: String): String =
        MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
