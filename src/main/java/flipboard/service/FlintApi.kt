/*
 * Sends click, impression, metric, section-ad and promoted-ad requests through Retrofit
 * FlintService clients, and fetches brand safety keys through a cached OkHttp client. Each public
 * call picks the briefing or the main client by its flag. Both clients are built lazily from the
 * shared http client. Interceptors add device, user and briefing query parameters, and the
 * tracking interceptor records each url. Optional override lambdas are consulted first: when one
 * is set and returns a non-null Observable, that Observable replaces the network call. The
 * advertising id is fetched lazily inside the device interceptor on the first request that needs
 * it and is cached in fields shared by all requests.
 */
package flipboard.service

import app.di.InMobiUnifiedIds
import android.content.Context
import android.os.Build
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.experiments.Experiments
import flipboard.consent.ConsentHelper
import flipboard.gui.board.AdHelper
import flipboard.model.BrandSafetyKeys
import flipboard.model.FeedItem
import flipboard.model.FlintObject
import flipboard.util.Logger
import ads.LocationHelper
import ads.VideoSourceResolver
import ads.SocialUtils.buildUserAgent as formatFlipboardAndroidUserAgent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import json.ItemDebugger as FlintDebugger
import json.ItemDebugger as JsonSerializationWrapper
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import app.util.DisplayUtils
import app.util.subscribeOnIo
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

object FlintApi {

    /**
     * Either client is created on first access through its lazy delegate and then reused.
     */
    private fun getClient(fromBriefing: Boolean): FlintService {
        return if (fromBriefing) briefingClient else flipboardClient
    }

    @JvmStatic
    fun fetchFlintObject(value: String, numAdjacentItemsOnScreen: Long, fromBriefing: Boolean): Observable<FlintObject> {
        // The override is tried first. If it is null, or it returns null, the request goes to the
        // server with the running experiments attached.
        return flintOverride?.invoke(value) ?: getClient(fromBriefing).postClick(value, numAdjacentItemsOnScreen, Experiments.getRunningExperimentsList())
    }

    @JvmStatic
    fun fetchFlintEvent(value: String, event: String, duration: Long, fromBriefing: Boolean, numAdjacentItemsOnScreen: String?): Observable<FlintObject> {
        // The impression path works the same way, but its override receives both the value and the
        // event.
        return flintEventOverride?.invoke(value, event) ?: getClient(fromBriefing).postImpression(value, event, duration, numAdjacentItemsOnScreen, Experiments.getRunningExperimentsList())
    }

    @JvmStatic
    fun postMetric(metric: String, count: Long, duration: Long, replaced: Int?, trimmed: Int?, processed: Int?, fromBriefing: Boolean): Observable<FlintObject> {
        return getClient(fromBriefing).postMetric(metric, count, duration, replaced, trimmed, processed, Experiments.getRunningExperimentsList())
    }

    @JvmStatic
    fun requestSectionAd(
            sectionId: String,
            fcatCsv: String?,
            fdocCsv: List<String>?,
            fpdue: Int,
            itemRef: String?,
            fadi: String?,
            windowStartTime: Long?,
            rowIndexOfAdInLastRefresh: Int?,
            region: String?,
            adSlotAllowedOverride: Boolean?,
            viewFromBriefing: Boolean,
            adRefreshAdThisTime: Boolean,
            hasShownAdInVerticalReauth: Map<String, Any>?,
            phoneNrExists: Boolean = true,
            videoAdsDisabledForDevice: String? = null
    ): Observable<FlintObject> {

        // Cycles through the comma separated ad override urls, one per request
        val flintUrl = DebugOverrides.adOverride?.let { flintUrl ->
            val urlList = flintUrl.split(",")
            // The index picks urls round-robin. With "a,b,c" and adOverrideIndex at 4, 4 % 3 = 1
            // selects "b", and the index then moves to 5.
            val url = urlList[adOverrideIndex % urlList.size]
            val log = AdManager.LOG
            if (log.isEnabled) {
                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}", "ad override: $url")
            }
            adOverrideIndex++
            url
        }

        val fincludes = DebugOverrides.orderOverride

        // Video ads are left enabled (null) only when the resolver supports them and phoneNrExists
        // is true; otherwise "never" is sent.
        val disableVideoAds = if (VideoSourceResolver.isSupported() && phoneNrExists) null else
                "never"

        val category: String? = FlipboardManager.instance.networkManager.region

        val ccpaOptOut = ConsentHelper.ccpaConsent

        val gdprOptIn = ConsentHelper.gdprConsent
        val locationLat = LocationHelper.lastLocation?.latitude
        val locationLon = LocationHelper.lastLocation?.longitude

        val eventOverride = flintEventOverride
        // The event override is called only for its side effect when all four ad-window values are
        // present, and its result is discarded.
        if (eventOverride != null && itemRef != null && fadi != null && windowStartTime != null) {
            eventOverride(itemRef, fadi)
        }

        // A non-null result from the fallback source replaces the whole query. Only the network
        // path gets FlintAdLogger attached. The vertical reauth map is sent encoded through
        // AdHelper.encodeMap, or as null when it is absent.
        return fallbackFlintSource?.invoke()
                ?: getClient(viewFromBriefing).queryFeed(sectionId, fcatCsv, fdocCsv, fpdue, flintUrl, fincludes, itemRef, fadi,
                windowStartTime, rowIndexOfAdInLastRefresh, category, region, adSlotAllowedOverride, disableVideoAds,
                Experiments.getRunningExperimentsList(), adRefreshAdThisTime, ccpaOptOut, videoAdsDisabledForDevice, gdprOptIn,
                hasShownAdInVerticalReauth?.let { AdHelper.encodeMap(it) }, locationLat, locationLon,
                InMobiUnifiedIds.unifiedIdsStringForFlint).doOnNext(FlintAdLogger)
        }

        /**
         * If the response has no stream, orEmpty turns it into an empty list, so the Observable
         * completes without emitting any item.
         */
        @JvmStatic
        fun fetchPromotedAdStream(
                id: CharSequence,
                feed: CharSequence?,
                filter: CharSequence?,
                lang: CharSequence?,
                gateway: Int = 0): Observable<FeedItem> {
               // gateway defaults to 0 when callers omit it. Each item of the answer's stream is
               // emitted on its own.
               return adApiClient.fetchAdContent(id, feed, filter, lang, gateway).flatMapIterable { it.stream.orEmpty() }
    }

    fun fetchBrandSafetyKeys(url: String): Observable<BrandSafetyKeys> {
        // maxStale lets the client return a cached response for up to 30 days after it has gone
        // stale.
        val cacheControl = CacheControl.Builder().maxStale(30, TimeUnit.DAYS).build()
        val request = Request.Builder().cacheControl(cacheControl).url(url).build()
        val call = brandSafetyClient.newCall(request)
        // The blocking execute happens in the map step, so it runs on the scheduler that
        // subscribeOnIo subscribes on.
        return Observable.just(call).subscribeOnIo().map(BrandSafetyKeysParser)
    }

    /**
     * An [Interceptor] that sets extra user-specific query parameters for each request.
     */
    internal object UserParamsInterceptorProvider : () -> UserParamsInterceptorProvider.UserParamsInterceptor {
        /**
         * Each invoke builds a new interceptor; because it is reached through a lazy delegate,
         * only one instance is used in practice.
         */
        override fun invoke() = UserParamsInterceptor()

        internal class UserParamsInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // User id and version are read on every request, so later requests pick up any
                // change to them.
                val userId = FlipboardManager.instance.user.id
                val version = FlipboardManager.instance.flapClient.version

                val urlBuilder = chain.request().url.newBuilder()
                urlBuilder.addQueryParameter("user_id", userId)
                urlBuilder.addQueryParameter("ver", version)
                return chain.proceed(chain.request().newBuilder().url(urlBuilder.build()).build())
            }
        }
    }
    /**
     * An [Interceptor] that sets the briefing user query parameters for each request.
     */
    internal object BriefingInterceptorProvider : () -> BriefingInterceptorProvider.BriefingParamsInterceptor {
        override fun invoke() = BriefingParamsInterceptor()

        internal class BriefingParamsInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val urlBuilder = chain.request().url.newBuilder()
                urlBuilder.addQueryParameter("isFlipboardInstalled", "true")
                // A provider that is unset or returns null leaves the parameter out, and the
                // request still proceeds.
                FlintApi.userIdProvider?.run {
                    this.invoke()?.let {
                        urlBuilder.addQueryParameter("user_id", it)
                    }
                }
                // Unlike the main client, the briefing client sends a fixed ver value instead of
                // reading it from flapClient.
                urlBuilder.addQueryParameter("ver", "0.73")
                FlintApi.appVersionProvider?.run {
                    this.invoke()?.let {
                        urlBuilder.addQueryParameter("app_version", it)
                    }
                }
                urlBuilder.addQueryParameter("user_id_type", "flipboard_briefing_access_token")
                return chain.proceed(chain.request().newBuilder().url(urlBuilder.build()).build())
            }
        }
    }

    /**
     * An [Interceptor] that records the url of each request in the crash info.
     */
    private val networkTrackingInterceptor = NetworkTrackingInterceptor

    internal object NetworkTrackingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // The url is recorded before the request proceeds, so it is recorded even when the
            // request then fails.
            FlipboardManager.instance.crashInfo.trackNetworkUrl(request.url.toString())
            return chain.proceed(request)
        }
    }

    /**
     * An [Interceptor] that adds device query parameters and the user agent to each request.
     */
    private val deviceHeadersInterceptor = DeviceHeadersInterceptor

    internal object DeviceHeadersInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {

            val urlBuilder = chain.request().url.newBuilder()
                    .addQueryParameter("locale", Locale.getDefault().toString())
                    .addQueryParameter("device", FlipboardManager.instance.flapClient.device)
                    .addQueryParameter("model", FlipboardManager.instance.flapClient.model)
                    .addQueryParameter("udid", FlipboardManager.instance.udid)
                    .addQueryParameter("os_version", "${Build.VERSION.RELEASE}/${Build.VERSION.SDK_INT}")

            // Lazily fetch the advertising id, giving up after 3 failures
            synchronized(this) { if (advertisingId == null && adFailureCount < 3) {
                // The blocking id lookup runs under the lock, so concurrent requests wait for it
                // instead of all fetching at once. Only exceptions count toward the limit of 3. A
                // null idInfo is not counted and is tried again on the next request.
                try {
                    val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(FlipboardManager.instance.appContext)
                    if (idInfo != null) {
                        isLimitAdTracking = idInfo.isLimitAdTrackingEnabled
                        advertisingId = idInfo.id
                    }
                } catch (e: Exception) {
                    if (Logger.main.isEnabled) {
                        Log.w(Logger.tag, "Play Services not available", e)
                    }
                    adFailureCount++
                }
            } }

            // The volatile fields are read outside the lock. Until an id is known, neither
            // advertising_id nor limit_ad_tracking is sent.
            if (advertisingId != null) {
                // A zeroed id is sent when the user limits ad tracking
                if (!isLimitAdTracking) {
                    urlBuilder.addQueryParameter("advertising_id", advertisingId)
                } else {
                    urlBuilder.addQueryParameter("advertising_id", UUID(0, 0).toString())
                }
                urlBuilder.addQueryParameter("limit_ad_tracking", isLimitAdTracking.toString())
            }

            val newRequest = chain.request().newBuilder().url(urlBuilder.build())

            // The User-Agent header is replaced only when the first value of the pair is non-null;
            // otherwise the client's default stays.
            val userAgent = DisplayUtils.getUserAgentInfo(FlipboardManager.instance.context).first
            if (userAgent != null) {
                newRequest.header("User-Agent", formatFlipboardAndroidUserAgent(userAgent))
            }

            return chain.proceed(newRequest.build())
        }
    }


    /**
     * A [FlintService] to target flipboard base url
     */
    private object FlipboardClientProvider : () -> FlintService {
        override fun invoke(): FlintService {
            val clientBuilder = FlipboardManager.instance.networkManager.httpClient.newBuilder()

            // Interceptors run in the order they are added. The tracking interceptor is added
            // last, so the url it records already carries the device and user parameters.
            clientBuilder.interceptors().add(deviceHeadersInterceptor)
            clientBuilder.interceptors().add(userParamsInterceptor)
            clientBuilder.interceptors().add(networkTrackingInterceptor)
            return createBuilder(clientBuilder.build()).build().create(FlintService::class.java)
        }
    }

    /**
     * A [FlintService] to target flipboard briefing base url
     */
    private object BriefingClientProvider : () -> FlintService {
        override fun invoke(): FlintService {
            val clientBuilder = FlipboardManager.instance.networkManager.httpClient.newBuilder()

            clientBuilder.interceptors().add(deviceHeadersInterceptor)
            // The briefing client uses the same chain as the main client, with the briefing
            // parameters taking the place of the user parameters.
            clientBuilder.interceptors().add(briefingInterceptor)
            clientBuilder.interceptors().add(networkTrackingInterceptor)
            return createBuilder(clientBuilder.build()).build().create(FlintService::class.java)
        }
    }

    /**
     * The provider objects act as the lazy initializers, so each client is built once, on first
     * use.
     */
    private val flipboardClient by lazy(FlipboardClientProvider)

    private val briefingClient by lazy(BriefingClientProvider)

    /**
     * A [FlintService] to target the ad api url
     */
    private object AdApiClientProvider : () -> FlintService {
        override fun invoke(): FlintService {
            val clientBuilder = FlipboardManager.instance.networkManager.httpClient.newBuilder()

            // This client has no interceptors, so ad api requests carry no device or user
            // parameters, and its base url is fixed.
            return createBuilder(clientBuilder.build(), "https://adapi.example/")
                .build()
                .create(FlintService::class.java)
        }
    }

    private val adApiClient by lazy(AdApiClientProvider)

    /**
     * An [OkHttpClient] with a disk cache for brand safety keys
     */
    private object BrandSafetyClientProvider : () -> OkHttpClient {
        override fun invoke(): OkHttpClient {
            val clientBuilder = FlipboardManager.instance.networkManager.httpClient.newBuilder()

            val cacheDirectory = FlipboardManager.instance.context.getDir("brand-safety-cache", Context.MODE_PRIVATE)
            // The disk cache lives in a private app directory and is capped at 10L * 1024 * 1024 =
            // 10,485,760 bytes.
            clientBuilder.cache(Cache(cacheDirectory, 10L * 1024 * 1024)) // 10MiB

            return clientBuilder.build()
        }
    }

    private val brandSafetyClient by lazy(BrandSafetyClientProvider)

    private val briefingInterceptor by lazy(BriefingInterceptorProvider)

    private val userParamsInterceptor by lazy(UserParamsInterceptorProvider)

    /**
     * Increases by one for each section-ad request made while an ad override is set. It is reduced
     * modulo the list size only when a url is picked.
     */
    private var adOverrideIndex = 0

    @Volatile
    private var advertisingId: String? = null
    @Volatile
    private var isLimitAdTracking = false
    /**
     * Guarded by the lock in DeviceHeadersInterceptor. After 3 failures the advertising id is
     * never requested again.
     */
    private var adFailureCount = 0

    /**
     * Readable from outside but settable only here. The briefing interceptor reads it on every
     * request.
     */
    var userIdProvider: (() -> String?)? = null
        private set
    var appVersionProvider: (() -> String?)? = null
        private set
    /**
     * Each override stays null unless assigned. When one returns a non-null Observable, the
     * matching request skips the network.
     */
    private var fallbackFlintSource: (() -> Observable<FlintObject>?)? = null
    private var flintEventOverride: ((String, String) -> Observable<FlintObject>?)? = null
    private var flintOverride: ((String) -> Observable<FlintObject>?)? = null


    /**
     * Creates a [Retrofit.Builder] for the given client, using the configured base url when none is given.
     */
    private fun createBuilder(client: OkHttpClient, url : String? = null) = Retrofit.Builder()
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(client)
        .baseUrl((url ?: DebugOverrides.getBaseUrl()).let { if (!it.endsWith("/")) "$it/" else it})
        .addConverterFactory(GsonConverterFactory.create(JsonSerializationWrapper.getMapper()))

    /**
     * Parses the brand safety keys from the response, falling back to empty keys
     */
    private object BrandSafetyKeysParser : Function<Call, BrandSafetyKeys> {
        // use closes the response after parsing. A null body or a null parse result yields an
        // empty BrandSafetyKeys.
        override fun apply(call: Call): BrandSafetyKeys = call.execute().use { response ->
            JsonSerializationWrapper.fromJson(response.body?.byteStream(), BrandSafetyKeys::class.java) ?: BrandSafetyKeys()
        }
    }

    private object FlintAdLogger : Consumer<FlintObject> {

        override fun accept(flintObject: FlintObject) {
            // The ad is logged to Crashlytics only for users on the config's debug list, and
            // nothing is logged when describe returns null.
            if (getConfig().debugUsers.contains(FlipboardManager.instance.user.id)) {
                FlintDebugger.describe(flintObject)?.let {
                    FirebaseCrashlytics.getInstance().log("Flint Ad Received - $it")
                }
            }
        }
    }
}
