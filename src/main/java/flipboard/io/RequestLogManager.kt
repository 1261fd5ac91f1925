package flipboard.io

import okhttp3.Interceptor
import okhttp3.Response
import java.util.LinkedList

/**
 * Keeps the app's most recent network requests, newest last, for the request log screen and bug
 * reports. Requests are recorded by [interceptor] on the clients that carry it.
 */
object RequestLogManager {
    private const val MAX_ENTRIES = 500

    /** One request: when it was sent, its method and URL, and the answer's status (-1: none). */
    class Entry(val time: Long, val method: String, val url: String, val code: Int, val durationMillis: Long)

    private val entries = LinkedList<Entry>()

    /** Records every request that passes through a client, with its answer's status. */
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val start = System.currentTimeMillis()
        var response: Response? = null
        try {
            response = chain.proceed(request)
            response
        } finally {
            record(Entry(start, request.method, request.url.toString(), response?.code ?: -1, System.currentTimeMillis() - start))
        }
    }

    @JvmStatic
    @Synchronized
    fun record(entry: Entry) {
        entries.addLast(entry)
        if (entries.size > MAX_ENTRIES) {
            entries.removeFirst()
        }
    }

    /** The recorded requests, newest first. */
    @JvmStatic
    @Synchronized
    fun recentRequests(): List<Entry> = entries.reversed()
}
