// Starts the three stand-in servers in-process (the app's API server, the ad server and the issue
// tracker), each on a free localhost port, and points the app at them through its own base-URL
// settings: the global prefs the app reads where it chooses each base URL.
package stubserver

import android.content.Context
import java.io.File

class StubServers private constructor(dataDir: File) {
    val api = ApiServer(dataDir)
    val ads = AdServer()
    val tracker = TrackerServer(dataDir)

    /** For pref_key_flap_base_url_override (FlapBaseUrlOverride). */
    val flapBaseUrl: String get() = api.baseUrl

    /** For pref_key_flint_base_url_override (DebugOverrides). */
    val flintBaseUrl: String get() = ads.baseUrl

    /** For pref_key_selbenex_base_url_override (SelbenexClientProvider). */
    val trackerBaseUrl: String get() = tracker.baseUrl

    /** The three base-URL prefs of the app's global prefs that point it at these servers, by key. */
    val baseUrlPrefs: Map<String, String>
        get() = mapOf(
            "pref_key_flap_base_url_override" to flapBaseUrl,
            "pref_key_flint_base_url_override" to flintBaseUrl,
            "pref_key_selbenex_base_url_override" to trackerBaseUrl,
        )

    /** Writes the three base-URL prefs into the app's global prefs file. */
    fun pointAppAt(context: Context) {
        val editor = context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit()
        baseUrlPrefs.forEach { (key, url) -> editor.putString(key, url) }
        editor.commit()
    }

    fun stop() {
        api.stop()
        ads.stop()
        tracker.stop()
    }

    companion object {
        /** The global prefs file (GlobalPrefs.kt). */
        const val GLOBAL_PREFS = "flipboard_settings"

        /** stubs/server/data under the working directory (the project root when Maven runs). */
        @JvmStatic
        fun defaultDataDir(): File = File(System.getProperty("user.dir"), "stubs/server/data")

        /** Starts the servers with the store seeded from [dataDir]. */
        @JvmStatic
        @JvmOverloads
        fun start(dataDir: File = defaultDataDir()): StubServers = StubServers(dataDir)
    }
}
