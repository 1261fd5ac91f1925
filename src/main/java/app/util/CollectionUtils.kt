package app.util

import java.security.MessageDigest

/** Helpers for maps read from JSON and for strings turned into keys and file names. */
object CollectionUtils {

    /** The map stored under [key], or an empty map when there is none. */
    @JvmStatic
    fun getMap(map: Map<String, Any?>, key: String): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        return map[key] as? Map<String, Any> ?: emptyMap()
    }

    /** The SHA-1 digest of [value] (UTF-8) as lowercase hex. */
    @JvmStatic
    fun sha1(value: String): String =
        MessageDigest.getInstance("SHA-1").digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    /** [value] with every character that is not safe in a file name replaced by '_'. */
    @JvmStatic
    fun toFileName(value: String): String = value.replace(Regex("[^A-Za-z0-9._-]"), "_")
}
