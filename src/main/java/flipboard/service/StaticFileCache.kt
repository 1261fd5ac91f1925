/*
 * Keeps one local copy of a remote static file for each StaticFileInfo, and answers each load with
 * an Observable of FlagBase events. load first rebuilds the cache path from the file name,
 * language, region and client version. If the device is connected and the copy is missing or older
 * than the refresh interval, it calls fetchFromNetwork; otherwise it reads the cached file or the
 * bundled asset. fetchFromNetwork sends the stored ETag and Last-Modified values, writes a 200
 * body through a temp file, touches the file on a 304, and on any error falls back to whatever
 * local copy readFileBytes can open. The validators and the current cache key live in shared
 * preferences, and getInstance hands out one cache per StaticFileInfo.
 */
package flipboard.service

import android.text.format.DateUtils
import android.util.Log
import app.di.LocaleOverride
import app.time.DateFormatter
import app.util.CollectionUtils
import app.util.subscribeOnIo
import flipboard.util.Logger
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import kotlin.math.max
import io.reactivex.rxjava3.core.Observable
import okio.sink

/*
 * Manages a single static file on S3
 *
 * Provides read fresh files from network, cache, or app bundle,
 *  falling back to older copies if newer copies are unavailable.
 */
class StaticFileCache(private val staticFileInfo: StaticFileInfo) {

    /**
     * The file name is appended to each preference key, so every StaticFileInfo keeps its own
     * validators and cache key.
     */
    private val etagPrefKey = "ETag-" + staticFileInfo.filename
    private val lastModifiedPrefKey = "LastModified-" + staticFileInfo.filename
    private val cacheKeyPrefKey = "CacheKey-" + staticFileInfo.filename

    // key to track which language/locale and app version this file was fetched for
    private lateinit var cacheKey: String
    /**
     * Points at cacheKey inside the shared directory, so a new language, region or client version
     * selects a different file. Both lateinit fields are assigned only by setupCacheFile.
     */
    private lateinit var cacheFile: File

    /**
     * For the content guide, the language comes from ContentGuideManager instead of the device
     * default. It is read on every access, so each setupCacheFile call uses the current value.
     */
    private val language: String
        get() = if (staticFileInfo == StaticFileInfo.CONTENT_GUIDE)
            ContentGuideManager.getContentGuideLanguage()
        else
            Locale.getDefault().language

    /**
     * Sent as the region request parameter and hashed into cacheKey, so changing it moves the
     * cache to a new file.
     */
    private val region: String
        get() = if (staticFileInfo == StaticFileInfo.CONTENT_GUIDE)
            ContentGuideManager.getContentGuideLocale()
        else
            LocaleOverride.getAppLocale()

    /**
     * Assigns cacheKey and cacheFile before anything can read the lateinit fields.
     */
    init {
        this.setupCacheFile()
    }

    /**
     * Load a file, using (in this priority order): revalidated cache file; unvalidated cache file; bundled asset file; or nothing.
     */
    fun load(): Observable<out FlagBase> {
        // Recomputes the key and file on every load, because the language, region or client
        // version may have changed since construction. A changed key also clears the old
        // validators and the old file.
        setupCacheFile()

        // Network state only decides whether a refresh is attempted. When offline, load goes
        // straight to the local copies.
        val networkAvailable = FlipboardManager.instance.networkManager.isConnected()

        if (networkAvailable) {
            // If the local copy has expired, actually hit the network to check for a new version
            if (!cacheFile.exists() || isCacheExpired) {
                // Errors inside fetchFromNetwork are turned into fallback events there, so this
                // path does not surface them as Observable errors.
                return fetchFromNetwork()
            }
        }

        // At this point either the network isn't available or the cached local copy is still fresh,
        // so use the local copy if it's available
        return if (cacheFile.exists() || staticFileInfo.bundledAssetPath != null) {

            val logger = log
            // The message is built only when the static logger is loggable. The root logger logs
            // under the error reporter name alone, and any other logger appends its description.
            if (logger.isLoggable) {
                val message =
                    "[" + staticFileInfo.filename + "] Using " + (if (cacheFile.exists()) "cached" else "bundled") + " copy" +
                            " (network available = " + FlipboardManager.instance.networkManager.isConnected() +
                            ", cache file exists = " + cacheFile.exists() +
                            ", cache file expired = " + isCacheExpired +
                            ", bundled file exists = " + (staticFileInfo.bundledAssetPath != null) + ")"
                if (logger == Logger.ROOT) {
                    Log.d(Logger.ErrorReporter.name(), message)
                } else {
                    Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message)
                }
            }
            // This is marked fromBackup = true whether the copy is a still-fresh cache or an
            // offline fallback. The bytes are null if readFileBytes cannot open or read either
            // source.
            Observable.just<FlagBase>(
                RawFileEvent(readFileBytes(), fromBackup = true)
            )
        } else {
            // No local copy available :(
            val logger = log
            if (logger.isLoggable) {
                val message = "[${staticFileInfo.filename}] No network and no copies available :("
                if (logger == Logger.ROOT) {
                    Log.d(Logger.ErrorReporter.name(), message)
                } else {
                    Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message)
                }
            }
            // Subscribers get a NoCopyEvent, not an error, when nothing local exists and no fetch
            // was attempted.
            Observable.just(NoCopyEvent())
        }
    }

    private fun fetchFromNetwork(): Observable<FlagBase> {
        // These validators come from the last 200 response. Both are null after a cache key
        // change, which makes the request unconditional.
        val etag = GlobalPrefs.globalSharedPrefs.getString(etagPrefKey, null)
        val lastMod = GlobalPrefs.globalSharedPrefs.getString(lastModifiedPrefKey, null)
        // Language, region and the file's extra parameters are sent together with the validators.
        return FlipboardManager.instance.flapClient.client.fetchStaticFileWithParams(
                staticFileInfo.filename, etag, lastMod, language, region, staticFileInfo.extraParams
            ).subscribeOnIo().map<FlagBase>({ response ->
            val headers = response.headers()
            // A response missing both identifying server headers is rejected as coming from
            // something other than the file server, such as a captive portal. Both bodies are
            // closed before the throw, and the exception is handled by onErrorReturn.
            if (!(headers.names().contains("X-Flipboard-Server") || headers.names().contains("x-amz-meta-flipboard"))) {
                response.body()?.close()
                response.errorBody()?.close()
                throw IllegalStateException("Response does not have Flipboard headers, must have been captured by a login screen on the network")
            }

            val responseData = response.body() ?: throw IllegalStateException("Response body is null")
            // use closes the body after every branch of the when, including the branches that
            // throw.
            responseData.use {
                when (response.code()) {
                    HttpURLConnection.HTTP_OK -> {
                        // The download goes to a sibling .temp file first, so a partial write
                        // never overwrites the current cache file. The old file is deleted and
                        // replaced only after the whole body has been copied.
                        val cacheFileTemp = File(cacheFile.path + ".temp")
                        cacheFileTemp.sink(false).use { sink ->
                            it.source().readAll(sink)
                        }

                        if (cacheFile.exists()) {
                            cacheFile.delete()
                        }
                        if (!cacheFileTemp.renameTo(cacheFile)) {
                            throw IOException("Couldn't rename $cacheFileTemp to $cacheFile")
                        }

                        // Stored validators are replaced, not merged. A header missing from this
                        // response removes the saved value, so a later request does not send it.
                        // Saving cacheKey lets setupCacheFile tell later which file these values
                        // belong to.
                        val edit = GlobalPrefs.globalSharedPrefs.edit()

                        val etag = headers.get("Etag")
                        if (etag != null) {
                            edit.putString(etagPrefKey, etag)
                        } else {
                            edit.remove(etagPrefKey)
                        }

                        val lastModified = headers.get("Last-Modified")
                        if (lastModified != null) {
                            edit.putString(lastModifiedPrefKey, lastModified)
                        } else {
                            edit.remove(lastModifiedPrefKey)
                        }

                        edit.putString(cacheKeyPrefKey, cacheKey)
                        edit.apply()

                        val logger = log
                        if (logger.isLoggable) {
                            val message = "[" + staticFileInfo.filename + "] File fetched"
                            if (logger == Logger.ROOT) {
                                Log.d(Logger.ErrorReporter.name(), message)
                            } else {
                                Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message)
                            }
                        }

                        // A fresh download is emitted as DefaultBytePayload; every other outcome
                        // emits RawFileEvent or NoCopyEvent.
                        DefaultBytePayload(readFileBytes())
                    }
                    HttpURLConnection.HTTP_NOT_MODIFIED -> {
                        val logger = log
                        if (logger.isLoggable) {
                            val message = "[" + staticFileInfo.filename + "] File fetched, but not modified"
                            if (logger == Logger.ROOT) {
                                Log.d(Logger.ErrorReporter.name(), message)
                            } else {
                                Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message)
                            }
                        }

                        // A 304 confirms the cached copy, so its modification time is reset to
                        // now. isCacheExpired measures age from this time, so the next network
                        // check waits a full interval. fromBackup is false because the data was
                        // revalidated.
                        cacheFile.setLastModified(System.currentTimeMillis())
                        RawFileEvent(readFileBytes(), fromBackup = false)
                    }
                    // Status 418 is treated as a maintenance response. The reason header becomes
                    // the error message when it is not blank, and onErrorReturn handles this like
                    // any other failure.
                    418 -> {
                        val reason = headers.get("X-Flipboard-Reason")
                        throw IOException(if (reason.isNullOrBlank()) "Service down for maintenance" else reason)
                    }
                    else -> throw IOException("Unexpected HTTP response")
                }
            }
        }).onErrorReturn {
            // Failures from the request, the header check, the file write or the status handling
            // all end here. Whether a local copy exists is checked at error time: with neither a
            // cache file nor a bundled asset the result is NoCopyEvent, otherwise the local copy
            // is emitted with fromBackup = true.
            if (!cacheFile.exists() && staticFileInfo.bundledAssetPath == null) {
                // No cache or bundled file available :(
                val logger = log
                if (logger.isLoggable) {
                    val message = "[" + staticFileInfo.filename + "] Failed to fetch file, with no other copies available :("
                    if (logger == Logger.ROOT) {
                        Log.d(Logger.ErrorReporter.name(), message, it)
                    } else {
                        Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message, it)
                    }
                }
                NoCopyEvent()
            } else {
                val logger = log
                if (logger.isLoggable) {
                    val message = "[" + staticFileInfo.filename + "] Failed to fetch file, using " + (if (cacheFile.exists()) "old cached" else "bundled") + " copy"
                    if (logger == Logger.ROOT) {
                        Log.d(Logger.ErrorReporter.name(), message, it)
                    } else {
                        Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message, it)
                    }
                }
                RawFileEvent(readFileBytes(), true)
            }
        }
    }

    private val isCacheExpired: Boolean
        get() {
            // A configured refetch duration above zero is converted with DateFormatter.toMillis;
            // zero or less means one hour.
            val separateCheckInterval = if (ConfigSettingStore.config.refetchSectionsAndConfigJSONBackgroundDuration > 0)
                DateFormatter.toMillis(ConfigSettingStore.config.refetchSectionsAndConfigJSONBackgroundDuration)
            else
                DateUtils.HOUR_IN_MILLIS
            // On a metered connection the interval is raised to at least one day. With the
            // one-hour default, a file touched 3 hours ago counts as expired on an unmetered
            // connection but not on a metered one.
            val newEnoughHint = if (FlipboardManager.instance.networkManager.isMeteredConnection()) {
                max(separateCheckInterval, DateUtils.DAY_IN_MILLIS)
            } else {
                separateCheckInterval
            }
            val now = System.currentTimeMillis()
            // A missing file reports lastModified 0, so it always counts as expired.
            return now - cacheFile.lastModified() >= newEnoughHint
        }

    /**
     * Reads the cache file if it exists, otherwise the bundled asset. It returns null when neither
     * exists or when an IOException occurs, so callers may emit events that carry null bytes.
     */
    private fun readFileBytes(): ByteArray? {
        return try {
            val stream = when {
                cacheFile.exists() -> FileInputStream(cacheFile)
                staticFileInfo.bundledAssetPath != null -> FlipboardManager.instance.assets.open(staticFileInfo.bundledAssetPath)
                else -> null
            }
            if (stream == null) {
                null
            } else {
                // The buffer is sized from available(). readFully either fills it or throws
                // EOFException, which is an IOException and so becomes a null result in the catch.
                val fileBytes = ByteArray(stream.available())
                // use closes the underlying stream even when readFully throws.
                stream.use {
                    DataInputStream(it).readFully(fileBytes)
                }
                fileBytes
            }
        } catch (e: IOException) {
            val logger = log
            if (logger.isLoggable) {
                val message = "[" + staticFileInfo.filename + "] Failed to load " + (if (cacheFile.exists()) "cached" else "bundled") + " file"
                if (logger == Logger.ROOT) {
                    Log.d(Logger.ErrorReporter.name(), message, e)
                } else {
                    Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message, e)
                }
            }
            null
        }
    }

    private fun setupCacheFile() {
        val logger = log
        if (logger.isLoggable) {
            val message = "[" + staticFileInfo.filename + "] setting up cache file for" +
                    " lang=" + language +
                    ", locale=" + region +
                    ", version=" + FlipboardManager.instance.flapClient.version
            if (logger == Logger.ROOT) {
                Log.d(Logger.ErrorReporter.name(), message)
            } else {
                Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message)
            }
        }

        // Hashes the file name, language, region and client version with CollectionUtils.sha1. A
        // language change from en to de therefore gives a different file name. The file itself is
        // only created by a successful fetch.
        cacheKey = CollectionUtils.sha1("${staticFileInfo.filename}-$language-$region-${FlipboardManager.instance.flapClient.version}")
        cacheFile = File(FlipboardManager.instance.sharedDir, cacheKey)

        // clear leftover cache info from old revs of the app
        val oldKey = GlobalPrefs.globalSharedPrefs.getString(cacheKeyPrefKey, null)
        // If the stored key differs, the saved validators describe another file, so they are
        // removed before any request. Otherwise a conditional request could get a 304 for a file
        // that does not exist locally. On first use oldKey is null and nothing is removed.
        if (oldKey != null && oldKey != cacheKey) {
            val logger = log
            if (logger.isLoggable) {
                val message = "[" + staticFileInfo.filename + "] Old cache file found, deleting..."
                if (logger == Logger.ROOT) {
                    Log.d(Logger.ErrorReporter.name(), message)
                } else {
                    Log.d(Logger.ErrorReporter.name() + ": " + logger.description(), message)
                }
            }

            val edit = GlobalPrefs.globalSharedPrefs.edit()
            edit.remove(etagPrefKey)
            edit.remove(lastModifiedPrefKey)
            edit.remove(cacheKeyPrefKey)
            edit.apply()

            // File.delete returns false without throwing when the old file is already gone.
            val oldCacheFile = File(FlipboardManager.instance.sharedDir, oldKey)
            oldCacheFile.delete()
        }
    }

    companion object {
        /**
         * Every log block in this class checks isLoggable on this logger before building its
         * message.
         */
        val log = Logger.forTag("static", false)
        /**
         * Holds one cache per StaticFileInfo, so all callers share the same preference keys and
         * cache file. getOrPut creates each cache on its first request.
         */
        private val instances = mutableMapOf<StaticFileInfo, StaticFileCache>()

        fun getInstance(staticFileInfo: StaticFileInfo): StaticFileCache {
            return instances.getOrPut(staticFileInfo) { StaticFileCache(staticFileInfo) }
        }
    }
}
