package flipboard.service

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.DeflaterSink
import okio.buffer
import java.util.zip.Deflater

/**
 * Sends [body] deflated (zlib), for the requests that declare "Content-Encoding: deflate". The
 * length is not known ahead, so the body goes out chunked.
 */
class RequestBodyWrapper(private val body: RequestBody) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = -1

    override fun writeTo(sink: BufferedSink) {
        val deflated = DeflaterSink(sink, Deflater()).buffer()
        body.writeTo(deflated)
        deflated.close()
    }
}
