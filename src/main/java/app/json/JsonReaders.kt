package app.json

import java.io.Closeable

/** Helpers for streams of JSON values. */
object JsonReaders {

    /** Every value [reader] gives, in order; the reader is closed afterwards when it can be. */
    @JvmStatic
    fun <T> readAll(reader: Iterator<T>): List<T> {
        try {
            val values = ArrayList<T>()
            while (reader.hasNext()) {
                values.add(reader.next())
            }
            return values
        } finally {
            (reader as? Closeable)?.close()
        }
    }
}
