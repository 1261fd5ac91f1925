package app.util

import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLEncoder
import java.util.Locale

/** File helpers. */
object FileUtil {

    /** The MIME type that goes with the file's extension, or null when the extension is unknown. */
    @JvmStatic
    fun getMimeTypeForFile(file: File): String? {
        val extension = file.extension.lowercase(Locale.US)
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /** [value] URL-encoded (form encoding, UTF-8), for a form body. */
    @JvmStatic
    fun encode(value: String?): String = URLEncoder.encode(value.orEmpty(), "UTF-8")
}
