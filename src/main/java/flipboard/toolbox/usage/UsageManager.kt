package flipboard.toolbox.usage

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Collects usage events and sends them in batches to the usage host ([getUsageUrl]). Submitted
 * events get the data all events share, go to [eventListener] (the analytics side) and into a
 * cache file, so events that could not be sent survive until the network is back. The app
 * supplies the shared data and the JSON form through the abstract members.
 */
abstract class UsageManager(
    protected val appContext: Context,
    private val httpClient: OkHttpClient,
    private val eventListener: (UsageEvent) -> Unit,
    private val errorListener: (Throwable, Map<String, Any?>) -> Unit
) {
    private val cacheFile = File(appContext.filesDir, "usage_events.json")
    private val cacheLock = Any()
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "usage-upload") }
    private var scheduledUpload: ScheduledFuture<*>? = null

    init {
        current = this
    }

    abstract fun getNetwork(): String?
    abstract fun getNetworkOperatorName(): String?
    abstract fun getActivatedVersion(): String?
    abstract fun getRunningExperiments(): Any?
    abstract fun getVariant(): String?
    abstract fun getSessionId(): String?
    abstract fun getContentGuideEdition(): String?
    abstract fun getProductType(): UsageEvent.ProductType
    abstract fun getAppMode(): Any?
    abstract fun getVersion(): String
    abstract fun isInDarkTheme(): Boolean
    abstract fun getReferringCampaign(): String?
    abstract fun getFromBriefing(): Boolean?
    abstract fun getUdid(): String
    abstract fun getUserId(): Long
    abstract fun getUsageUrl(): String

    /** Called after a batch has been accepted by the usage host. */
    abstract fun onUsageEventsSent(usageEvents: List<UsageEvent>)

    abstract fun serialize(usageEvent: Any): String
    abstract fun serialize(usageEvent: Any, outputStream: java.io.OutputStream)
    abstract fun readValues(inputStream: java.io.InputStream): List<UsageEvent>

    /** Adds the events to the cache file without sending them; they go out with the next batch. */
    fun addToCache(events: List<UsageEvent>) {
        synchronized(cacheLock) {
            val all = readCache() + events
            // One JSON object after another, as readValues reads them back.
            cacheFile.outputStream().use { out -> all.forEach { serialize(it, out) } }
        }
    }

    /** Sends the cached events once the network is back. */
    fun networkBecameAvailable() {
        executor.execute { upload() }
    }

    internal fun submit(event: UsageEvent, sendNow: Boolean) {
        event.properties = commonProperties(event)
        eventListener(event)
        addToCache(listOf(event))
        synchronized(this) {
            if (sendNow) {
                scheduledUpload?.cancel(false)
                scheduledUpload = null
                executor.execute { upload() }
            } else if (scheduledUpload == null) {
                scheduledUpload = executor.schedule({
                    synchronized(this) { scheduledUpload = null }
                    upload()
                }, BATCH_DELAY_SECONDS, TimeUnit.SECONDS)
            }
        }
    }

    private fun commonProperties(event: UsageEvent): MutableMap<String, Any> {
        val values = linkedMapOf<String, Any?>(
            "time" to System.currentTimeMillis(),
            "session_id" to getSessionId(),
            "udid" to getUdid(),
            "userid" to getUserId(),
            "app_version" to getVersion(),
            "activated_version" to getActivatedVersion(),
            "prod_type" to (event.prod_type ?: getProductType()),
            "app_mode" to getAppMode(),
            "variant" to getVariant(),
            "experiments" to getRunningExperiments(),
            "content_guide_edition" to getContentGuideEdition(),
            "network" to getNetwork(),
            "carrier" to getNetworkOperatorName(),
            "dark_mode" to isInDarkTheme(),
            "campaign" to getReferringCampaign(),
            "from_briefing" to getFromBriefing(),
            "os_version" to Build.VERSION.RELEASE,
            "device_model" to Build.MODEL,
            "lang" to Locale.getDefault().language,
            "locale" to Locale.getDefault().toString(),
        )
        val properties = LinkedHashMap<String, Any>()
        for ((key, value) in values) {
            if (value != null) properties[key] = value
        }
        return properties
    }

    private fun readCache(): List<UsageEvent> {
        if (!cacheFile.exists() || cacheFile.length() == 0L) return emptyList()
        return cacheFile.inputStream().use { readValues(it) }
    }

    /** Sends every cached event in one request; the cache is cleared only when the host accepts it. */
    private fun upload() {
        val events = synchronized(cacheLock) { readCache() }
        if (events.isEmpty()) return
        val url = getUsageUrl()
        try {
            val body = serialize(events).toRequestBody(JSON)
            val request = Request.Builder().url(url).post(body).build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("usage upload failed: HTTP ${response.code}")
                }
            }
            synchronized(cacheLock) {
                // Events added while the request was running stay in the cache.
                val remaining = readCache().drop(events.size)
                if (remaining.isEmpty()) {
                    cacheFile.delete()
                } else {
                    // One JSON object after another, as readValues reads them back.
                    cacheFile.outputStream().use { out -> remaining.forEach { serialize(it, out) } }
                }
            }
            onUsageEventsSent(events)
        } catch (e: Exception) {
            errorListener(e, mapOf("url" to url, "events" to events.size))
        }
    }

    companion object {
        private const val BATCH_DELAY_SECONDS = 30L
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /** The manager the app created; events submitted before that are dropped. */
        @Volatile
        private var current: UsageManager? = null

        internal fun submit(event: UsageEvent, sendNow: Boolean) {
            current?.submit(event, sendNow)
        }

        /** The version sent with every event: "name.code", marked for beta and debug builds. */
        @JvmStatic
        fun constructAppVersionString(versionName: String, versionCode: Int, beta: Boolean, debug: Boolean): String {
            val version = StringBuilder("$versionName.$versionCode")
            if (beta) version.append("-beta")
            if (debug) version.append("-debug")
            return version.toString()
        }
    }
}
