package flipboard.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import flipboard.activities.AccountLoginActivity
import flipboard.service.ConfigFileSubscriber
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.toolbox.usage.UsageManager
import io.reactivex.rxjava3.disposables.Disposable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServers
import java.io.File
import java.util.concurrent.ExecutorService
import java.time.Duration

/**
 * The app started the way a device starts it, against the stub servers: the base-URL settings are
 * written into the app's global prefs file first, then Robolectric creates the application from the
 * manifest (so the test class needs `@LazyApplication(LazyLoad.ON)`), and screens are opened by the
 * intents the system would send, following the screens that hand over to others.
 */
class AppUnderTest private constructor(val servers: StubServers, val application: FlipboardApplication) {

    /** The launcher's intent: the activity of the app's MAIN/LAUNCHER filter. */
    fun launcherIntent(): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.packageName)

    /** The intent the system sends for an app link (the app's scheme or a web link). */
    fun linkIntent(link: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(application.packageName)

    /**
     * Opens the activity [intent] resolves to and, while the opened screen finishes after starting
     * another, that one; returns the screen that stays (a screen it starts over itself is left for
     * the caller to open).
     */
    fun open(intent: Intent): Activity {
        var next: Intent? = intent
        var shown: Activity? = null
        repeat(MAX_HANDOVERS) {
            val current = next ?: return shown!!
            val activity = Robolectric.buildActivity(activityClass(current), current).setup().get()
            settle()
            shown = activity
            next = shadowOf(application).peekNextStartedActivity()
            if (!activity.isFinishing || next == null) return activity
            shadowOf(application).nextStartedActivity
        }
        return shown!!
    }

    /**
     * Runs the main thread's queue, its clock moving on as the real time does, until the app's
     * background work has had time to post back (delayed posts, such as Picasso's batches, included).
     */
    fun settle(rounds: Int = SETTLE_ROUNDS) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SETTLE_PAUSE_MILLIS))
            Thread.sleep(SETTLE_PAUSE_MILLIS)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settles until [done] holds, for at most [rounds] rounds. */
    fun settleUntil(rounds: Int = 200, done: () -> Boolean) {
        repeat(rounds) {
            if (done()) return
            settle(1)
        }
    }

    /**
     * Signs in through the app's login form (opened by [form]) with a user of
     * stubs/server/data/store.json; returns the form, which finishes once the user is signed in.
     */
    fun signIn(
        username: String = "ada",
        password: String = "ada-reads-1",
        form: Intent = Intent(application, AccountLoginActivity::class.java)
    ): Activity {
        val login = Robolectric.buildActivity(AccountLoginActivity::class.java, form).setup().get()
        login.findViewById<EditText>(R.id.account_login_email).setText(username)
        login.findViewById<EditText>(R.id.account_login_password).setText(password)
        login.findViewById<View>(R.id.account_login_submit).performClick()
        settleUntil { login.isFinishing || login.findViewById<View>(R.id.account_login_error).visibility == View.VISIBLE }
        settle()
        return login
    }

    /**
     * Ends the test once the main thread's work has run: Robolectric drops what is left in the main
     * queue, and Compose's process-wide main dispatcher, whose run was posted there, would then wait
     * for it in every later test. So would the process-wide state of a request still out, such as
     * a section feed that counts as loading (the next test's load of it would be skipped): once the
     * servers are gone it fails at once, and its end runs here.
     */
    fun stop() {
        settle()
        // A state push still pending on the app's timer would reach the next test's servers, on the same port.
        FlipboardManager.instance.getTimer().cancel()
        // So would a batch of usage events still scheduled on the app's usage manager.
        ReflectionHelpers.getStaticField<UsageManager?>(UsageManager::class.java, "current")
            ?.let { ReflectionHelpers.getField<ExecutorService>(it, "executor").shutdownNow() }
        servers.stop()
        settle()
    }

    private fun activityClass(intent: Intent): Class<out Activity> {
        val info = application.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: intent.component?.let { application.packageManager.getActivityInfo(it, 0) }
            ?: throw IllegalArgumentException("No activity of the app takes $intent")
        @Suppress("UNCHECKED_CAST")
        return Class.forName(info.targetActivity ?: info.name) as Class<out Activity>
    }

    companion object {
        private const val MAX_HANDOVERS = 6
        private const val SETTLE_ROUNDS = 20
        private const val SETTLE_PAUSE_MILLIS = 50L
        private const val GLOBAL_PREFS = "flipboard_settings"

        /** The one subscription of the process to a config.json file: the latest started app's. */
        private var configFollowed: Disposable? = null

        /**
         * Starts the stub servers and the app. [prefs] go into the app's global prefs file with the
         * servers' base URLs (e.g. a signed-in user's "uid").
         */
        fun start(prefs: Map<String, Any> = emptyMap()): AppUnderTest {
            val servers = StubServers.start()
            writePrefs(servers.baseUrlPrefs + prefs)
            // Online before the application is created, as a device usually is when the app starts
            // (Robolectric keeps the network state process-wide, so any manager instance sets it).
            connectToInternet(Shadow.newInstanceOf(ConnectivityManager::class.java))
            runCatching {
                // The app keeps its global prefs in a process-wide value made by an earlier test's
                // application; the new application reads that one while it starts, so it gets this
                // test's values only (before any application there is none: the getter throws).
                GlobalPrefs.getGlobalSharedPrefs().edit().clear().apply {
                    (servers.baseUrlPrefs + prefs).forEach { (key, value) ->
                        when (value) {
                            is Boolean -> putBoolean(key, value)
                            is Int -> putInt(key, value)
                            else -> putString(key, value.toString())
                        }
                    }
                }.commit()
            }
            val application = RuntimeEnvironment.getApplication() as FlipboardApplication
            // The parsed config.json is process-wide too, following the file of the application that
            // read it first (an earlier test's, with its servers' addresses): follow this one's, and
            // no earlier test's any more.
            FlipboardManager.instance.getTableHandler("config.json").let { config ->
                configFollowed?.dispose()
                configFollowed = config.changes.subscribe(ConfigFileSubscriber)
                ConfigFileSubscriber.loadConfigFile(config)
            }
            connectToInternet(application)
            putBaseUrls(servers)
            return AppUnderTest(servers, application).also { it.settle() }
        }

        private fun putBaseUrls(servers: StubServers) {
            GlobalPrefs.getGlobalSharedPrefs().edit().apply { servers.baseUrlPrefs.forEach { (key, url) -> putString(key, url) } }.commit()
        }

        /** The device's network reaches the internet over wifi (Robolectric's starts without it). */
        fun connectToInternet(context: Context) = connectToInternet(context.getSystemService(ConnectivityManager::class.java))

        private fun connectToInternet(connectivity: ConnectivityManager) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }

        /** Writes the global prefs file where the application, once created, reads it. */
        private fun writePrefs(values: Map<String, Any>) {
            val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("flipboard.app-dataDir").toFile()
            val file = File(dataDir, "shared_prefs/$GLOBAL_PREFS.xml")
            file.parentFile.mkdirs()
            val entries = values.entries.joinToString("\n") { (key, value) ->
                when (value) {
                    is Boolean -> "    <boolean name=\"${escape(key)}\" value=\"$value\" />"
                    is Int -> "    <int name=\"${escape(key)}\" value=\"$value\" />"
                    else -> "    <string name=\"${escape(key)}\">${escape(value.toString())}</string>"
                }
            }
            file.writeText("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n$entries\n</map>\n")
        }

        private fun escape(text: String) =
            text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        /** The texts a screen shows: its title and every visible text view, top to bottom. */
        fun describe(activity: Activity): List<String> {
            val texts = ArrayList<String>()
            activity.title?.toString()?.takeIf { it.isNotBlank() }?.let { texts += "title: $it" }
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
                if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
            walk(activity.window.decorView)
            return texts
        }
    }
}
