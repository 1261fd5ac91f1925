package app.util

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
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

    /** The value under [key] when it is a string, otherwise [defaultValue]. */
    @JvmStatic
    fun getString(map: Map<*, *>, key: String, defaultValue: String?): String? = map[key] as? String ?: defaultValue

    /** The value under [key] when it is a boolean, otherwise [defaultValue]. */
    @JvmStatic
    fun getBoolean(map: Map<*, *>, key: String, defaultValue: Boolean): Boolean = map[key] as? Boolean ?: defaultValue

    /** The value under [key], or [defaultValue] when the key is absent or holds null. */
    @JvmStatic
    fun <K, V> getValue(map: Map<K, V>, key: K, defaultValue: V): V = map[key] ?: defaultValue

    @JvmStatic
    fun isNullOrEmpty(value: CharSequence?): Boolean = value == null || value.isEmpty()

    @JvmStatic
    fun isNullOrBlank(value: CharSequence?): Boolean = value == null || value.isBlank()

    /** Null-safe equality: two nulls are equal. */
    @JvmStatic
    fun isEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    /** A read-only list of [values], in order. */
    @JvmStatic
    fun <T> listOf(vararg values: T): List<T> = values.toList()

    /** [value] as JSON text. */
    @JvmStatic
    fun toJson(value: Any?): String? = json.ItemDebugger.toJson(value)

    /** The JSON text [json] indented for reading; text that is not JSON comes back as it is. */
    @JvmStatic
    fun getPrettyJSON(json: String): String {
        return try {
            GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json))
        } catch (e: RuntimeException) {
            json
        }
    }

    /** The key an e-mail address is looked up under: the SHA-1 of the address as given. */
    @JvmStatic
    fun toEmailKey(email: String): String = sha1(email)
}
