package app.util

import java.io.Closeable
import java.io.File
import java.io.IOException

/** Stream and file-system helpers. */
object IoUtil {

    /** Deletes [file] and, when it is a directory, everything in it. */
    @JvmStatic
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()

    /** Closes [closeable], ignoring a null one and any error on closing. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
