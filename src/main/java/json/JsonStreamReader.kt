package json

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Reads a stream of JSON values of one type written one after another (the server's streamed
 * responses), a value at a time. Close it when done; reading to the end does not close it.
 */
class JsonStreamReader<T>(stream: InputStream, private val type: Class<T>, private val gson: Gson) : Iterator<T>, Closeable {

    private val reader = JsonReader(InputStreamReader(stream, Charsets.UTF_8)).apply { isLenient = true }

    override fun hasNext(): Boolean = try {
        reader.peek() != JsonToken.END_DOCUMENT
    } catch (e: IOException) {
        false
    }

    override fun next(): T {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        return gson.fromJson<T>(reader, type) ?: throw JsonParseException("null value in a stream of ${type.simpleName}")
    }

    override fun close() {
        reader.close()
    }
}
