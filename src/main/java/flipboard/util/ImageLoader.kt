/*
 * Builds and runs image requests on top of a process-wide Picasso instance whose downloader uses
 * an OkHttp client with a dedicated disk cache. A caller gets a builder from createBuilder, gives
 * it a source (an Image, a ValidImage or a URL) and options such as crop mode, placeholder and
 * quality, then ends with a terminal call: load into an ImageView or FLMediaView, fetch a Bitmap,
 * bytes or a file, or prefetch. View loads wait until the view has a positive size, pick the best
 * URL for that size, and may defer to on-demand loading or decode animated GIFs into Movie
 * drawables. GIF decoding shares one in-flight Observable per URL and keeps decoded Movies in a
 * weak cache, and both maps are guarded by locking movieCache.
 */
package flipboard.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Pair
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.collection.ArrayMap
import com.flipboard.data.models.ValidImage
import com.squareup.picasso.Callback
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import rx.BindTransformer
import rx.MaybeObserverAdapter
import rx.ObserverAdapter
import rx.Optional
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import flipboard.app.flipping.FlippingListener
import flipboard.gui.FLMediaView
import flipboard.gui.GifDrawable as MovieDrawable
import flipboard.model.Image
import flipboard.service.FlipboardManager
import com.jakewharton.rxbinding4.view.layoutChangeEvents
import com.jakewharton.rxbinding4.view.layoutChanges
import ads.CircleTransform
import ads.FeedImageData
import ads.CacheControlInterceptor
import ads.FocusCropTransform
import ads.PageLayoutInfo
import ads.ValidImageSource
import ads.bindUntilDetach
import ads.ErrorReporter
import ji.R
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableSource
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import app.settings.AppConfig
import io.reactivex.rxjava3.functions.Function
import app.util.AndroidUtil
import app.util.DisplayUtils
import app.util.IoUtil
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.max

object ImageLoader {
    /**
     * Created on first use, which happens in init when httpClient is built. The size is the
     * configured megabytes with a floor of 32, so a setting of 10 gives 32 * 1024 * 1024 =
     * 33554432 bytes and a setting of 100 gives 104857600 bytes.
     */
    private val diskCache: Cache by lazy {
        val context = FlipboardManager.instance.context
        val cacheDir = ImageNetworkFetcher.createFile(context, "image-download-cache", true)
        val cacheSize = max(32, AppConfig.settings.sizeMegabytes) * 1024 * 1024
        Cache(cacheDir, cacheSize.toLong())
    }
    /**
     * Weak references let a decoded Movie be collected once no drawable holds it. Every read and
     * write synchronizes on this map, and movieObservableCache uses the same lock.
     */
    val movieCache = ArrayMap<String, WeakReference<Movie>>(16)
    /**
     * One shared decode Observable per GIF URL while a download is running, so concurrent views of
     * the same GIF reuse a single fetch; entries are removed when the shared stream is disposed.
     */
    val movieObservableCache: MutableMap<String, Observable<out Drawable>> = ArrayMap()
    var debugLog = Logger.newLogger("gif_loading")
        private set
    private var diskCacheDirName = "image_manager_disk_cache"
    private var hasClearedOldCacheKey = "has_cleared_old_glide_cache"
    /**
     * Starts from the app's shared network client so it keeps that client's settings, then adds
     * the image disk cache and a cache-control network interceptor; Picasso's downloader and every
     * ImageNetworkFetcher call in this object use it.
     */
    val httpClient: OkHttpClient by lazy {
        val builder = FlipboardManager.instance.networkManager.client().newBuilder()
        builder.cache(diskCache)
        builder.networkInterceptors().add(CacheControlInterceptor())
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val url = request.url.toString()
                val rebuiltRequest = request.newBuilder()
                        .url(url)
                        .build()
                return chain.proceed(rebuiltRequest)
            }
        })
        builder.build()
    }
    /**
     * Memory cache handed to Picasso in init; clearMemoryCache empties it.
     */
    private var lruCache: LruCache

    // Keeps Picasso targets reachable while their requests are running
    private val activeTargets: MutableSet<Target>

    /**
     * Runs on first access of ImageLoader. Picasso.setSingletonInstance throws if a singleton
     * already exists, so nothing may call Picasso.get() before this object is touched; every
     * Picasso.get() below depends on the instance installed here.
     */
    init {
        val application = FlipboardManager.instance.context
        lruCache = LruCache(application)
        Picasso.setSingletonInstance(Picasso.Builder(application).memoryCache(lruCache).downloader(OkHttp3Downloader(httpClient)).build())
        if (!FlipboardManager.instance.prefs.getBoolean(hasClearedOldCacheKey, false)) {
            // Deletes the image_manager_disk_cache directory under the app cache dir 1000 ms later
            // and then sets the pref flag, so the deletion is scheduled only while the flag is
            // false; the flag is written even when cacheDir is null.
            FlipboardManager.instance.runDelayed(1000) {
                val cacheDir: File? = application.cacheDir
                if (cacheDir != null) {
                    IoUtil.deleteRecursively(File(cacheDir, diskCacheDirName))
                }
                FlipboardManager.instance.prefs.edit().putBoolean(hasClearedOldCacheKey, true).apply()
            }
        }
        // Every add and remove in fetchBitmap happens on the main thread (inside the create block
        // subscribed on the main thread, in Picasso callbacks, or via runOnUiThread), so a plain
        // LinkedHashSet is used.
        activeTargets = LinkedHashSet()
    }

    @JvmStatic
    fun clearDiskCache() {
        try {
            diskCache.evictAll()
        } catch (e: IOException) {
            val log = Logger.defaultLogger
            if (log.isEnabled) {
                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "And exception occurred when clearing image disk cache", e)
            }
        } catch (e: InterruptedException) {
            val log = Logger.defaultLogger
            if (log.isEnabled) {
                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "And exception occurred when clearing image disk cache", e)
            }
        }
    }

    @JvmStatic
    fun clearMemoryCache() {
        lruCache.clear()
    }

    @JvmStatic
    fun createBuilder(application: Context): ImageRequestFactory {
        return ImageRequestBuilderImpl(application)
    }

    /**
     * Narrows the option methods to return ImageRequestBuilder, so chained options still expose
     * the terminal calls once a source is set.
     */
    interface ImageRequestBuilder : ImageRequestFactory {
        override fun fitCenter(): ImageRequestBuilder

        override fun placeholder(placeholder: Drawable): ImageRequestBuilder

        override fun placeholder(@DrawableRes placeholderResId: Int): ImageRequestBuilder

        override fun circleCrop(): ImageRequestBuilder

        fun circleCrop(borderWidth: Int, borderColor: Int): ImageRequestBuilder

        fun fetchBitmap(width: Int, height: Int): Observable<Bitmap>

        fun fetchDownloadBytes(): Observable<Optional<Pair<ByteArray, String>>>?

        fun into(mediaView: FLMediaView)

        fun enableFadeSkip(): ImageRequestBuilder

        fun centerCrop(): ImageRequestBuilder

        fun isCached(width: Int, height: Int): Boolean

        fun maxSize(): Observable<Bitmap>

        fun fetchCachedBytes(): Pair<ByteArray, MediaType>?

        fun loadIntoMediaView(mediaView: FLMediaView): Observable<View>

        fun fetchFile(): Observable<ResponseBody>

        fun disableOnDemandLoading(): ImageRequestBuilder

        fun into(imageView: ImageView)

        /** Downloads the image into the caches without showing it. */
        fun prefetch()
    }

    /**
     * Entry stage of a request: options return this stage, and setting a source (withImage,
     * withValidImage, withFallbackUrl or load) returns the full ImageRequestBuilder that has the
     * terminal calls.
     */
    interface ImageRequestFactory {
        fun fitCenter(): ImageRequestFactory

        fun placeholder(placeholder: Drawable): ImageRequestFactory

        fun placeholder(@DrawableRes placeholderResId: Int): ImageRequestFactory

        fun circleCrop(): ImageRequestFactory

        fun withValidImage(image: ValidImage?): ImageRequestBuilder

        fun withImage(image: Image?): ImageRequestBuilder

        fun highQuality(): ImageRequestFactory

        fun withFallbackUrl(url: String?): ImageRequestBuilder

        /** The image at [url]. */
        fun load(url: String?): ImageRequestBuilder

        /** The best size of [image] for where it is shown. */
        fun load(image: Image?): ImageRequestBuilder
    }

    /**
     * Holds one request's options as mutable fields and turns them into Picasso requests, OkHttp
     * fetches or GIF decodes; mediaView is set only by the terminal calls that take an
     * FLMediaView.
     */
    private class ImageRequestBuilderImpl(private val context: Context) : ImageRequestBuilder {
        private var placeholder: Drawable? = null
        private var fallbackUrl: String? = null
        private var imageSource: PageLayoutInfo? = null
        private var circleCrop = false
        var mediaView: FLMediaView? = null
            private set
        private var fadeIn = true
        private var disableGifLoading = false
        private var placeholderResId: Int = 0
        private var scaleType: ImageView.ScaleType? = null
        private var circleBorderWidth = 0
        private var circleBorderColor = -1
        private var skipFadeOnLoad = false
        private var disableOnDemand = false
        private var highQuality = false

        /**
         * With a focus point and no explicit scale type, the image is cropped around the focus
         * point and both sizes must be positive. Otherwise it is resized with onlyScaleDown, so a
         * 400x300 image requested at 800x600 stays 400x300; the default and CENTER_CROP
         * center-crop, and FIT_CENTER fits inside.
         */
        private fun applySize(width: Int, height: Int, creator: RequestCreator) {
            val focusPoint = imageSource?.focusPoint
            if (focusPoint != null && scaleType == null) {
                require(width > 0 && height > 0) { "Invalid width or height $width x $height" }
                creator.transform(FocusCropTransform(width, height, focusPoint))
            } else {
                creator.resize(width, height).onlyScaleDown()
                val scaleType = scaleType
                if (scaleType == null || scaleType == ImageView.ScaleType.CENTER_CROP) {
                    creator.centerCrop()
                } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                    creator.centerInside()
                }
            }
        }

        /**
         * Lets the image source choose the URL for the given size, falling back to fallbackUrl
         * when there is no source or it returns null.
         */
        private fun getBestUrlForSize(width: Int, height: Int): String? {
            return imageSource?.getBestUrl(width, height) ?: fallbackUrl
        }

        /**
         * Full-size URL used for GIF detection and decoding, since Movie needs the original
         * animated file rather than a resized variant.
         */
        private val originalUrl: String?
            get() = imageSource?.originalUrl ?: fallbackUrl

        /**
         * HIGH for a media view that is playing, LOW for one that is not, NORMAL for requests with
         * no media view.
         */
        private val priority: Picasso.Priority
            get() {
                val mediaView = mediaView
                return if (mediaView == null) {
                    Picasso.Priority.NORMAL
                } else if (mediaView.isPlaying) {
                    Picasso.Priority.HIGH
                } else {
                    Picasso.Priority.LOW
                }
            }

        /**
         * URL chosen for the full screen size; view loads only use it as a presence check, while
         * bitmap, byte, file and prefetch requests load it directly.
         */
        private val bestUrl: String?
            get() = imageSource?.getBestUrl(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()) ?: fallbackUrl

        /**
         * The cache lookup may touch disk, so it runs on the io scheduler and the result is
         * handled on the main thread. A cached image loads normally; otherwise the placeholder is
         * shown, this builder is stored on the media view as onDemandImageUrl, and the view is
         * emitted at once without downloading.
         */
        private fun startOnDemandLoad(gifUrl: String, imageView: ImageView, mediaView: FLMediaView): Observable<View> {
            return Observable.just(gifUrl)
                    .subscribeOn(Schedulers.io())
                    .map { url ->
                        ImageNetworkFetcher.isCached(url, httpClient)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { isCached: Boolean ->
                        if (isCached) {
                            startLoading(imageView)
                        } else {
                            resetPlaceholder(imageView)
                            mediaView.onDemandImageUrl = this@ImageRequestBuilderImpl
                            Observable.just<View>(imageView)
                        }
                    }
        }

        /**
         * The aspect ratio is set before loading so the media view can size itself first. A null
         * or blank URL shows the placeholder and emits the view immediately instead of failing.
         */
        private fun load(imageView: ImageView): Observable<View> {
            val mediaView = mediaView
            val imageSource = imageSource
            if (imageSource != null && mediaView != null) {
                mediaView.setAspectRatio(imageSource.width, imageSource.height)
            }
            val url = bestUrl
            if (url != null && !url.isBlank()) {
                return if (mediaView != null && !disableOnDemand && FlipboardManager.instance.networkManager.isOnDemand) {
                    startOnDemandLoad(url, imageView, mediaView)
                } else {
                    startLoading(imageView)
                }
            }
            resetPlaceholder(imageView)
            return Observable.just(imageView as View)
        }

        /**
         * Picks the URL from the view's current width and height, so callers call this only once
         * both are positive. Placeholder order is the drawable, then a resource id above 0, then
         * the first dominant color. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. With
         * an emitter, Picasso's callback becomes onNext plus onComplete on success and onError on
         * failure.
         */
        private fun setImageInto(imageView: ImageView, emitter: ObservableEmitter<View>? = null) {
            val imageSource = imageSource
            val creator = Picasso.get().load(getBestUrlForSize(imageView.width, imageView.height)).priority(priority)
            applySize(imageView.width, imageView.height, creator)
            val placeholder = placeholder
            if (placeholder != null) {
                creator.placeholder(placeholder)
            } else if (placeholderResId > 0) {
                creator.placeholder(placeholderResId)
            } else if (imageSource != null) {
                val colors = imageSource.dominantColors
                if (colors.isNotEmpty()) {
                    creator.placeholder(ColorDrawable(colors[0]))
                }
            }
            if (!fadeIn) {
                creator.noFade()
            }
            if (circleCrop) {
                creator.transform(CircleTransform(circleBorderWidth, circleBorderColor))
            }
            creator.config(if (highQuality) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            if (emitter != null) {
                creator.into(imageView, object : Callback {
                    override fun onError(e: Exception) {
                        emitter.onError(e)
                    }

                    override fun onSuccess() {
                        emitter.onNext(imageView)
                        emitter.onComplete()
                    }
                })
            } else {
                creator.into(imageView)
            }
        }

        @UiThread
        private fun loadWithFallback(imageView: ImageView): Observable<View> {
            // bestUrl only guards that some URL exists; the URL actually loaded is chosen later
            // from the laid-out view size.
            val exception = if (bestUrl == null) RuntimeException("No valid image to load") else null
            if (exception != null) {
                return Observable.error<View>(exception)
            }
            // Completes the request previously started for this view
            (imageView.getTag(R.id.tag_image_subscriber) as Emitter<*>?)?.onComplete()
            var subscriber: Emitter<*>? = null
            // Merging the view with its layout changes loads at once when it is already sized,
            // otherwise on the first layout that gives it a positive width and height; take(1)
            // ensures a single request per subscription.
            return Observable.just(imageView)
                    .mergeWith(imageView.layoutChanges().map { imageView })
                    .filter { it.width > 0 && it.height > 0 }
                    .take(1)
                    .flatMap { view: ImageView ->
                        Observable.create<View> { emitter ->
                            subscriber = emitter
                            // The tag marks this as the view's current request so the next
                            // loadWithFallback call on the same view can complete it.
                            imageView.setTag(R.id.tag_image_subscriber, emitter)
                            setImageInto(view, emitter)
                        }
                    }
                    .doOnDispose {
                        // The tag is cleared only if it still holds this chain's emitter, so
                        // disposing an older chain never erases a newer request's tag.
                        if (subscriber === imageView.getTag(R.id.tag_image_subscriber)) {
                            imageView.setTag(R.id.tag_image_subscriber, null)
                        }
                    }
                    .bindUntilDetach(imageView)
        }

        /**
         * The GIF path needs a media view and an animated source; any error while fetching or
         * decoding the GIF falls back to a static Picasso load into the same view.
         */
        private fun startLoading(imageView: ImageView): Observable<View> {
            return if (!disableGifLoading && mediaView != null && isGifRequest()) {
                loadGifObservable(imageView).bindUntilDetach(imageView)
                        .onErrorResumeNext(Function<Throwable, ObservableSource<View>> {
                            loadWithFallback(imageView)
                        })
            } else {
                loadWithFallback(imageView)
            }
        }

        /**
         * Shows the placeholder and resets progress to 0, then serves a cached Movie, joins an
         * in-flight decode, or starts a new one, and on the main thread sets the drawable and
         * starts its animation when allowed.
         */
        @UiThread
        private fun loadGifObservable(imageView: ImageView): Observable<View> {
            val placeholder = placeholder
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder)
            } else if (placeholderResId > 0) {
                imageView.setImageResource(placeholderResId)
            }
            mediaView?.setDownloadProgress(0f)
            // Creating the updater tags the image view with it, so progress from a decode started
            // for an earlier request on the same view is dropped.
            val downloadProgressUpdater = if (mediaView != null) DownloadProgressUpdater(mediaView, imageView) else null

            val gifUrl = originalUrl ?: return Observable.error(NullPointerException("gifUrl is null"))
            // A Movie whose weak reference is still alive is reused without any network or decode
            // work.
            val movieDrawable: MovieDrawable? = synchronized(movieCache) {
                val movie = movieCache[gifUrl]?.get()
                if (movie != null) {
                    MovieDrawable(movie)
                } else {
                    null
                }
            }
            val lazyObservable: Observable<out Drawable>
            if (movieDrawable != null) {
                val log = debugLog
                if (log.isEnabled) {
                    Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "Already had drawable for url: $gifUrl")
                }
                lazyObservable = Observable.just<MovieDrawable>(movieDrawable)
            } else {
                // Checking and inserting under one lock means concurrent requests for the same URL
                // share one download and decode.
                lazyObservable = synchronized(movieCache) {
                    val observable = movieObservableCache[gifUrl] ?: ImageNetworkFetcher.fetchFile(gifUrl, httpClient)
                            .observeOn(Schedulers.computation())
                            .map { result: ResponseBody ->
                                val source = result.source()
                                // Progress is counted while Movie decodes from the stream; after
                                // 250000 of 1000000 bytes the updater receives 0.25.
                                val movie = Movie.decodeStream(object : ForwardingSource(source) {
                                    private var totalBytesRead = 0L

                                    override fun read(sink: Buffer, byteCount: Long): Long {
                                        val bytesRead = super.read(sink, byteCount)
                                        // read returns -1 at end of stream, which must not be
                                        // subtracted from the running total.
                                        totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                                        downloadProgressUpdater?.update(totalBytesRead.toFloat() / result.contentLength())
                                        return bytesRead
                                    }
                                }.buffer().inputStream())
                                IoUtil.closeQuietly(result)
                                // A null result or a non-positive duration is treated as a decode
                                // failure, which sends startLoading and into to the static
                                // fallback.
                                if (movie == null || movie.duration() <= 0) {
                                    throw RuntimeException("Invalid movie")
                                }
                                synchronized(movieCache) {
                                    val log = debugLog
                                    if (log.isEnabled) {
                                        Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "Saving Movie to weak cache for url: $gifUrl")
                                    }
                                    // Only Movies that decoded with a positive duration reach the
                                    // weak cache.
                                    movieCache.put(gifUrl, WeakReference(movie))
                                }
                                MovieDrawable(movie)
                            }
                            .doOnDispose {
                                synchronized(movieCache) {
                                    movieObservableCache.remove(gifUrl)
                                    val log = debugLog
                                    if (log.isEnabled) {
                                        Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "Unsubscribed, removing observable, for url: $gifUrl, ${movieObservableCache.size} left")
                                    }
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .share()
                    val log = debugLog
                    if (log.isEnabled) {
                        Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "Caching observable for url: $gifUrl, ${movieObservableCache.size} cached")
                    }
                    movieObservableCache[gifUrl] = observable
                    observable
                }
            }
            return lazyObservable
                    .doOnNext { drawable ->
                        val log = debugLog
                        if (log.isEnabled) {
                            Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "Got result for url: $gifUrl")
                        }
                        // The Movie drawable replaces the placeholder. Animation starts only if
                        // the drawable is Animatable, the media view is playing (or there is no
                        // media view), and the view is on screen; the enclosing FlippingListener
                        // is refreshed and progress is set to 1.
                        imageView.setImageDrawable(drawable)
                        if (drawable is Animatable) {
                            val mediaView = mediaView
                            val isPlaying: Boolean
                            if (mediaView != null) {
                                isPlaying = mediaView.isPlaying
                                AndroidUtil.findParentOfType(mediaView, FlippingListener::class.java)?.refresh()
                                mediaView.setDownloadProgress(1.0f)
                            } else {
                                isPlaying = true
                            }
                            if (isPlaying && AndroidUtil.isOnScreen(imageView)) {
                                drawable.start()
                            }
                        }
                    }
                    .map<View> { imageView }
        }

        /**
         * Uses the same placeholder order as setImageInto and clears the image when no placeholder
         * applies, so no previous picture stays in the view.
         */
        private fun resetPlaceholder(imageView: ImageView) {
            val imageSource = imageSource
            val placeholder = placeholder
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder)
            } else if (placeholderResId > 0) {
                imageView.setImageResource(placeholderResId)
            } else if (imageSource != null && imageSource.dominantColors.isNotEmpty()) {
                imageView.setImageDrawable(ColorDrawable(imageSource.dominantColors[0]))
            } else {
                imageView.setImageDrawable(null)
            }
        }

        override fun disableOnDemandLoading(): ImageRequestBuilderImpl {
            this.disableOnDemand = true
            return this
        }

        override fun enableFadeSkip(): ImageRequestBuilderImpl {
            this.skipFadeOnLoad = true
            return this
        }

        override fun centerCrop(): ImageRequestBuilderImpl {
            scaleType = ImageView.ScaleType.CENTER_CROP
            return this
        }

        override fun circleCrop(): ImageRequestBuilderImpl {
            // Circle crop with border width 0 and the default border color.
            return circleCrop(0, -1)
        }

        override fun circleCrop(borderWidth: Int, borderColor: Int): ImageRequestBuilderImpl {
            this.circleCrop = true
            this.circleBorderWidth = borderWidth
            this.circleBorderColor = borderColor
            return this
        }

        override fun fitCenter(): ImageRequestBuilderImpl {
            this.scaleType = ImageView.ScaleType.FIT_CENTER
            return this
        }

        fun isGifRequest(): Boolean {
            val imageSource = imageSource
            // An image source marked animated qualifies, and so does any URL ending in .gif.
            return (imageSource != null && imageSource.animated) || MimeTypeMap.getFileExtensionFromUrl(originalUrl) == "gif"
        }

        override fun placeholder(@DrawableRes placeholderResId: Int): ImageRequestBuilderImpl {
            this.placeholderResId = placeholderResId
            return this
        }

        override fun placeholder(placeholder: Drawable): ImageRequestBuilderImpl {
            this.placeholder = placeholder
            return this
        }

        override fun highQuality(): ImageRequestBuilderImpl {
            highQuality = true
            return this
        }

        /**
         * Non-positive sizes throw synchronously rather than returning an error Observable, while
         * a missing URL is reported and returned as an error. Picasso is started on the UI thread,
         * the target is kept in activeTargets until the callback or cancellation, and disposing
         * cancels the request on the UI thread.
         */
        override fun fetchBitmap(width: Int, height: Int): Observable<Bitmap> {
            if (width > 0 && height > 0) {
                val url = bestUrl
                if (url == null) {
                    val ex = RuntimeException("No valid image to load")
                    ex.printStackTrace()
                    ErrorReporter.report(ex, null)
                    return Observable.error(ex)
                }
                return Observable.create<Bitmap> { emitter ->
                    val creator = Picasso.get().load(url).priority(priority)
                    applySize(width, height, creator)
                    if (circleCrop) {
                        creator.transform(CircleTransform(circleBorderWidth, circleBorderColor))
                    }
                    creator.config(if (highQuality) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                    val target = object : Target {
                        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                            emitter.onError(e)
                            activeTargets.remove(this)
                        }

                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            emitter.onNext(bitmap)
                            emitter.onComplete()
                            activeTargets.remove(this)
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }
                    }
                    emitter.setCancellable {
                        FlipboardManager.instance.runOnUiThread {
                            Picasso.get().cancelRequest(target)
                            activeTargets.remove(target)
                        }
                    }
                    activeTargets.add(target)
                    FlipboardManager.instance.runOnUiThread {
                        creator.into(target)
                    }
                }.subscribeOn(AndroidSchedulers.mainThread())
            }
            if (Logger.main.isEnabled) {
                Log.e(Logger.tag, "Width and height are ${width}x$height")
            }
            throw IllegalArgumentException("Width and height must be > 0")
        }

        /**
         * Returns null instead of an Observable when no URL is available, so callers must check
         * for null.
         */
        override fun fetchDownloadBytes(): Observable<Optional<Pair<ByteArray, String>>>? {
            val url = bestUrl
            if (url == null) {
                RuntimeException("No valid image to load")
                return null
            }
            return ImageNetworkFetcher.fetchBytes(url, httpClient)
        }

        override fun into(mediaView: FLMediaView) {
            // Recording the media view first lets priority, the GIF check and the on-demand check
            // see it.
            this.mediaView = mediaView
            into(mediaView.getOrCreateImageView())
        }

        override fun withValidImage(image: ValidImage?): ImageRequestBuilder {
            imageSource = if (image != null) ValidImageSource(image) else null
            return this
        }

        /**
         * Runs on the caller's thread and may read the disk cache; a missing URL counts as not
         * cached.
         */
        override fun isCached(width: Int, height: Int): Boolean {
            val url = getBestUrlForSize(width, height) ?: return false
            return ImageNetworkFetcher.isCached(url, httpClient)
        }

        override fun withImage(image: Image?): ImageRequestBuilder {
            imageSource = if (image != null) FeedImageData(image) else null
            return this
        }

        override fun maxSize(): Observable<Bitmap> {
            // Int.MAX_VALUE in both dimensions together with fitCenter and onlyScaleDown yields
            // the image at its native size, never scaled up.
            return fitCenter().fetchBitmap(Int.MAX_VALUE, Int.MAX_VALUE)
        }

        override fun fetchCachedBytes(): Pair<ByteArray, MediaType>? {
            val url = bestUrl
            return if (url != null) ImageNetworkFetcher.fetchCached(url, httpClient) else null
        }

        override fun loadIntoMediaView(mediaView: FLMediaView): Observable<View> {
            this.mediaView = mediaView
            // Unlike into(mediaView), returns the load as an Observable that does nothing until
            // the caller subscribes.
            return load(mediaView.getOrCreateImageView())
        }

        override fun fetchFile(): Observable<ResponseBody> {
            val url = bestUrl
            return url?.let { ImageNetworkFetcher.fetchFile(it, httpClient) }
                    ?: Observable.error(NullPointerException("url is null"))
        }

        override fun withFallbackUrl(url: String?): ImageRequestBuilder {
            fallbackUrl = url
            return this
        }

        override fun load(url: String?): ImageRequestBuilder = withFallbackUrl(url)

        override fun load(image: Image?): ImageRequestBuilder = withImage(image)

        override fun prefetch() {
            // Fetches the screen-sized URL into Picasso's caches without a target; nothing happens
            // when there is no URL.
            bestUrl?.let { Picasso.get().load(it).priority(priority).fetch() }
        }

        /**
         * Subscribes internally and returns nothing. Branch order is on-demand, then GIF, then an
         * immediate load when the view is already sized, otherwise a load on the first layout
         * event that gives the view a positive size.
         */
        override fun into(imageView: ImageView) {
            val imageSource = imageSource
            if (imageSource != null) {
                mediaView?.setAspectRatio(imageSource.width, imageSource.height)
            }

            val url = bestUrl
            val mediaView = mediaView
            if (url != null && mediaView != null && !disableOnDemand && FlipboardManager.instance.networkManager.isOnDemand) {
                startOnDemandLoad(url, imageView, mediaView).subscribe(ErrorLoggingObserver())
            } else if (!disableGifLoading && mediaView != null && isGifRequest()) {
                loadGifObservable(imageView).bindUntilDetach(imageView)
                        .onErrorResumeNext(Function<Throwable, ObservableSource<View>> {
                            loadWithFallback(imageView)
                        })
                        .subscribe(ErrorLoggingObserver())
            } else if (imageView.width > 0 && imageView.height > 0) {
                setImageInto(imageView)
            } else {
                imageView.layoutChangeEvents()
                        .filter { imageView.width > 0 && imageView.height > 0 }
                        .firstElement()
                        .doOnSuccess {
                            setImageInto(imageView)
                        }
                        .compose(BindTransformer.bindTo(imageView))
                        .subscribe(MaybeObserverAdapter())
            }
        }
    }

    /**
     * Subscriber for fire-and-forget loads that prints the stack trace of any load error.
     */
    class ErrorLoggingObserver : ObserverAdapter<View>() {
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Receives progress on the decode thread and posts itself to apply the latest value to the
     * media view. If the image view's progress tag no longer points to this instance, it drops
     * both references and ignores all later updates.
     */
    class DownloadProgressUpdater(mediaView: FLMediaView?, imageView: ImageView?) : Runnable {
        private var progress = 0f
        private var mediaView: FLMediaView? = null
        private var imageView: ImageView? = null
        fun update(progress: Float) {
            if (mediaView != null) {
                if (imageView?.getTag(R.id.tag_image_progress) === this) {
                    this.progress = progress
                    FlipboardManager.instance.post(this)
                } else {
                    // Don't update outdated download progress, image view was already used for some other request
                    this.mediaView = null
                    this.imageView = null
                }
            }
        }

        override fun run() {
            if (mediaView != null) {
                mediaView!!.setDownloadProgress(progress)
            }
        }

        /**
         * Tagging the image view makes the newest updater the only one whose progress is shown.
         */
        init {
            this.mediaView = mediaView
            this.imageView = imageView
            imageView?.setTag(R.id.tag_image_progress, this)
        }
    }
}
