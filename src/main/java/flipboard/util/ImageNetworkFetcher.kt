package flipboard.util

import android.content.Context
import android.util.Pair
import io.reactivex.rxjava3.core.Observable
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import rx.Optional
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Downloads of images through the image loader's HTTP client, whose disk cache keeps what was
 * fetched. The observables run the request when subscribed, on the subscribing thread.
 */
object ImageNetworkFetcher {

    /** The directory [name] under the app's cache directory ([inCache]) or files directory, made if missing. */
    @JvmStatic
    fun createFile(context: Context, name: String, inCache: Boolean): File {
        val dir = File(if (inCache) context.cacheDir else context.filesDir, name)
        dir.mkdirs()
        return dir
    }

    /** Whether the disk cache holds [url], so it loads without the network. */
    @JvmStatic
    fun isCached(url: String, client: OkHttpClient): Boolean = try {
        client.newCall(cacheOnly(url)).execute().use { it.isSuccessful }
    } catch (e: IOException) {
        false
    }

    /** The body of [url]; the subscriber reads and closes it. An unsuccessful answer is an error. */
    @JvmStatic
    fun fetchFile(url: String, client: OkHttpClient): Observable<ResponseBody> = Observable.fromCallable {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            throw IOException("HTTP ${response.code} for $url")
        }
        body
    }

    /** The bytes of [url] with their MIME type; empty when the answer has no body. */
    @JvmStatic
    fun fetchBytes(url: String, client: OkHttpClient): Observable<Optional<Pair<ByteArray, String>>> =
        fetchFile(url, client).map { body ->
            body.use {
                Optional(Pair(it.bytes(), it.contentType()?.toString() ?: ""))
            }
        }

    /** The bytes of [url] and their type when the disk cache has them, without going to the network. */
    @JvmStatic
    fun fetchCached(url: String, client: OkHttpClient): Pair<ByteArray, MediaType>? = try {
        client.newCall(cacheOnly(url)).execute().use { response ->
            val body = response.body
            val type = body?.contentType()
            if (response.code == HttpURLConnection.HTTP_OK && body != null && type != null) Pair(body.bytes(), type) else null
        }
    } catch (e: IOException) {
        null
    }

    /** The bytes of [url] and their type, from the image disk cache or the network; null when that fails. */
    @JvmStatic
    fun fetch(url: String): Pair<ByteArray, MediaType>? = try {
        ImageLoader.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            val type = body?.contentType()
            if (response.isSuccessful && body != null && type != null) Pair(body.bytes(), type) else null
        }
    } catch (e: IOException) {
        null
    }

    private fun cacheOnly(url: String): Request = Request.Builder().url(url).cacheControl(CacheControl.FORCE_CACHE).build()
}
