package flipboard.io

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import io.reactivex.rxjava3.core.Observable
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The device's network as the app sees it, and the HTTP client every API client is built from.
 * The user's data settings (autoplay, mobile data) are kept in [prefs].
 */
class NetworkManager(
    private val context: Context,
    private val prefs: SharedPreferences,
    interceptors: List<Interceptor>,
    private val onUrlLoading: (String) -> Unit
) {

    /** Identifies this run of the app in the requests it makes. */
    val jobId: String = UUID.randomUUID().toString()

    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(SessionCookieStore())
        .also { builder -> interceptors.forEach { builder.addInterceptor(it) } }
        .build()

    val okHttpClient: OkHttpClient
        get() = httpClient

    fun client(): OkHttpClient = httpClient

    fun newRequestBuilder(): Request.Builder = Request.Builder()

    /** The body of [response] as text; null when it has none. */
    fun getBody(response: Response): String? = response.body?.string()

    private val connectivity: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun capabilities(): NetworkCapabilities? =
        connectivity.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }

    val isConnected: Boolean
        get() = capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    @JvmName("checkConnected")
    fun isConnected(): Boolean = isConnected

    fun isOnline(): Boolean = isConnected

    fun isOffline(): Boolean = !isConnected

    fun isWifi(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    fun isWifiConnected(): Boolean = isConnected && isWifi()

    /** The network costs money per byte (mobile data, a metered hotspot). */
    fun isMetered(): Boolean = connectivity.isActiveNetworkMetered

    fun isMeteredConnection(): Boolean = isMetered()

    /** The system's data saver holds back this app's background data. */
    fun isDataSavingActive(): Boolean =
        connectivity.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED

    /** The user turned mobile data off for the app, and the network is not wifi. */
    fun isPaused(): Boolean = !isWifi() && mobileDataSetting == MOBILE_DATA_DISABLED

    /** Fetching more than needed should wait: data saver is on, or mobile data is paused. */
    fun isRestricted(): Boolean = isDataSavingActive() || isPaused()

    fun isAvailable(): Boolean = isConnected && !isPaused()

    fun isLowMemory(): Boolean {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info.lowMemory
    }

    /** "wifi", "mobile", "ethernet", "other", or "none" when offline. */
    fun getNetworkType(): String {
        val capabilities = capabilities() ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    fun networkType(): String = getNetworkType()

    fun getConnectionType(): String = getNetworkType()

    /** The country of the mobile network, when there is one. */
    val region: String?
        get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkCountryIso?.takeIf { it.isNotEmpty() }

    /** The user's mobile data setting: "enabled", or "disabled" to load only on wifi. */
    val mobileDataSetting: String
        get() = prefs.getString(KEY_MOBILE_DATA, MOBILE_DATA_ENABLED) ?: MOBILE_DATA_ENABLED

    fun getReduceDataUseSetting(): String = mobileDataSetting

    /** The user's autoplay setting: "enabled", "ondemand_video_only" or "ondemand". */
    fun getAutoplaySetting(): String = prefs.getString(KEY_AUTOPLAY, AUTOPLAY_ENABLED) ?: AUTOPLAY_ENABLED

    fun setAutoplaySetting(setting: String) {
        prefs.edit().putString(KEY_AUTOPLAY, setting).apply()
    }

    /** Media (images included) loads only when the user asks for it. */
    val isOnDemand: Boolean
        get() = getAutoplaySetting() == AUTOPLAY_ON_DEMAND

    /** A page is loading [url] outside the API clients (a web view, a login page). */
    fun trackUrl(url: String) = onUrlLoading(url)

    fun notifyUrlLoading(url: String) = onUrlLoading(url)

    /** Networks becoming available or lost, while subscribed. */
    fun networkEvents(): Observable<NetworkEvent> = Observable.create { emitter ->
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                emitter.onNext(NetworkAvailableEvent())
            }

            override fun onLost(network: Network) {
                emitter.onNext(NetworkLostEvent())
            }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        emitter.setCancellable { connectivity.unregisterNetworkCallback(callback) }
    }

    companion object {
        private const val KEY_AUTOPLAY = "pref_key_autoplay"
        private const val KEY_MOBILE_DATA = "pref_key_mobile_data"
        private const val AUTOPLAY_ENABLED = "enabled"
        private const val AUTOPLAY_ON_DEMAND = "ondemand"
        private const val MOBILE_DATA_ENABLED = "enabled"
        private const val MOBILE_DATA_DISABLED = "disabled"
    }
}
