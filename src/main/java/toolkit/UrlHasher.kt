package toolkit

import app.util.CollectionUtils

/** The short, stable id of a URL that section ids of web pages are made from. */
object UrlHasher {

    /** The SHA-1 of [url] as hex; the same URL always gives the same id. */
    @JvmStatic
    fun hash(url: String): String = CollectionUtils.sha1(url)
}
