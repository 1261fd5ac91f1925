package json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Type

/**
 * The app's JSON reading and writing (Gson). Blobs stored in the database are the UTF-8 bytes of
 * the JSON text. Reading gives null for null or unreadable input.
 */
object ItemDebugger {

    private val gson: Gson = GsonBuilder().create()
    private val prettyGson: Gson = GsonBuilder().setPrettyPrinting().create()

    @JvmStatic
    fun toJson(value: Any?): String? = value?.let { gson.toJson(it) }

    @JvmStatic
    fun toJsonString(value: Any?): String? = toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = read { gson.fromJson(json, type) }

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = read { gson.fromJson<T>(json, type) }

    @JvmStatic
    fun serialize(value: Any?): ByteArray? = toJson(value)?.toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun <T> deserialize(bytes: ByteArray?, type: Class<T>): T? = bytes?.let { fromJson(String(it, Charsets.UTF_8), type) }

    @JvmStatic
    fun <T> parse(bytes: ByteArray?, type: Class<T>): T? = deserialize(bytes, type)

    @JvmStatic
    fun <T> parseJson(bytes: ByteArray?, type: Type): T? = bytes?.let { fromJson<T>(String(it, Charsets.UTF_8), type) }

    @JvmStatic
    fun <T> fromJsonBytes(bytes: ByteArray?, type: Type): T? = parseJson(bytes, type)

    @JvmStatic
    fun <T> fromJsonBytes(bytes: ByteArray?, type: Class<T>): T? = deserialize(bytes, type)

    /** Reads [stream] (closed afterwards) as a [type]; null for a null stream or unreadable JSON. */
    @JvmStatic
    fun <T> fromJson(stream: InputStream?, type: Class<T>): T? = stream?.let { fromJsonStream<T>(it, type) }

    /** Reads the JSON values of [type] that follow one another in [stream], one at a time. */
    @JvmStatic
    fun <T> fromJsonStreaming(stream: InputStream, type: Class<T>): JsonStreamReader<T> = JsonStreamReader(stream, type, gson)

    /** The Gson instance the app reads and writes JSON with (for Retrofit converters). */
    @JvmStatic
    fun getMapper(): Gson = gson

    @JvmStatic
    fun <T> fromJsonStream(stream: InputStream, type: Type): T? =
        stream.use { read { gson.fromJson<T>(InputStreamReader(it, Charsets.UTF_8), type) } }

    @JvmStatic
    fun <T> readJson(file: File, type: Class<T>): T? =
        if (file.exists()) fromJsonStream(file.inputStream(), type) else null

    @JvmStatic
    fun writeJson(value: Any, stream: OutputStream) {
        val writer = OutputStreamWriter(stream, Charsets.UTF_8)
        gson.toJson(value, writer)
        writer.flush()
    }

    @JvmStatic
    fun writeJson(value: Any, file: File) {
        file.outputStream().use { writeJson(value, it) }
    }

    @JvmStatic
    fun toJsonFile(value: Any, file: File) = writeJson(value, file)

    /** A readable dump of [value] for error reports and logs. */
    @JvmStatic
    fun describe(value: Any?): String = value?.let { prettyGson.toJson(it) } ?: "null"

    private inline fun <T> read(block: () -> T?): T? = try {
        block()
    } catch (e: RuntimeException) {
        null
    }
}
