/*
 * Supplies app data to the usage-event base class: network, account, experiment, theme and session
 * fields, JSON serialization and the upload host. Construction stores the object in the
 * companion's instance, starts a timer that renews the session ID once a day, renews it at once,
 * and reacts to network availability. Sent events also go to Firebase Analytics through the
 * callback handed to the base class. logCrash reads instance, so it needs a constructed manager.
 */
package app.usage

import ads.logToServer
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import app.experiments.Experiments
import json.ItemDebugger
import app.json.JsonReaders
import app.util.CollectionUtils
import app.util.Strings
import app.util.isNightMode
import app.variant.VariantFlags
import flipboard.io.NetworkAvailableEvent
import flipboard.io.NetworkEvent
import flipboard.service.ConfigSettingStore
import flipboard.service.ContentGuideManager
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageManager
import flipboard.util.Logger
import io.reactivex.rxjava3.functions.Predicate
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import okhttp3.OkHttpClient

/**
 * The first lambda routes a usage event to sendToFirebase and the second routes an error and its
 * info map to logToServer.
 */
class AppUsageManager(appContext: Context, httpClient: OkHttpClient) : UsageManager(appContext, httpClient, { usage -> sendToFirebase(usage) }, { error, infoMap -> logToServer(error, infoMap) }) {

    private val logger = Logger.create("usage")
    // Computed once on first access, so a later change to isBriefingPlus or isSamsungFold does not
    // change the reported version.
    private val appVersion: String by lazy {
        UsageManager.constructAppVersionString(
                if (FlipboardManager.instance.isBriefingPlus) "3.4.3" else "4.3.10",
                if (FlipboardManager.instance.isBriefingPlus) 3184 else 5358,
                FlipboardManager.instance.isSamsungFold, false)
    }

    private var sessionId: String? = null

    init {
        instance = this
        // Set up a timer that renews the session ID once a day.
        val now = Calendar.getInstance()
        // The first renewal happens at 23:59 today (seconds are ignored).
        val lengthOfTime = 1000L * 60L + now.get(Calendar.HOUR_OF_DAY) * 1000L * 60L * 60L + now.get(Calendar.MINUTE) * 1000L * 60L
        val dayInMillis = 1000L * 60L * 60L * 24L
        // renewSession then runs on this timer's own thread. Timer.schedule with a period uses
        // fixed delay, so a late run moves the later runs back instead of catching up.
        Timer("usage").schedule(object : TimerTask() {
            override fun run() {
                renewSession()
            }
        }, dayInMillis - lengthOfTime, dayInMillis) // 24 hr in ms
        // The first ID is set here, during construction. Each renewal, including every timer run,
        // also increments both launch counters.
        renewSession()
        // NetworkAvailableFilter lets through only NetworkAvailableEvent instances, so other
        // network events are ignored.
        FlipboardManager.instance.networkManager.networkEvents().filter(NetworkAvailableFilter()).subscribe { networkBecameAvailable() }
    }

    override fun getNetwork() = FlipboardManager.instance.networkManager.networkType()

    // The system service is cast to TelephonyManager, which TELEPHONY_SERVICE returns.
    override fun getNetworkOperatorName() = (FlipboardManager.instance.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName

    override fun getActivatedVersion() = FlipboardManager.instance.installedVersion

    override fun getRunningExperiments() = Experiments.getRunningExperimentsList()

    override fun getVariant(): String? {
        return if (VariantFlags.isNgl) "ngl" else null
    }

    override fun getSessionId() = sessionId

    // Uses the current edition's locale when an edition is loaded; otherwise it falls back to the
    // content guide locale.
    override fun getContentGuideEdition() = ContentGuideManager.currentEdition?.locale ?: ContentGuideManager.getContentGuideLocale()

    override fun getProductType() = if (FlipboardManager.instance.isBriefingPlus) UsageEvent.ProductType.briefing_plus else UsageEvent.ProductType.android

    override fun getAppMode() = FlipboardManager.instance.accountsHolder.appMode

    override fun getVersion() = appVersion

    override fun isInDarkTheme(): Boolean {
        return FlipboardManager.instance.context.isNightMode()
    }

    override fun getReferringCampaign(): String? {
        return FlipboardManager.instance.prefs.getString("campaign", null)
    }

    // Returns true when the pref is set and null otherwise, never false.
    override fun getFromBriefing(): Boolean? {
        return true.takeIf { FlipboardManager.instance.prefs.getBoolean("from_briefing", false) }
    }

    override fun getUdid(): String {
        return FlipboardManager.instance.udid
    }

    override fun getUserId(): Long {
        return FlipboardManager.instance.user.uid.toLong()
    }

    override fun onUsageEventsSent(usageEvents: List<UsageEvent>) {
        // The outer check skips the whole loop when logging is off. For each event it logs two
        // lines: category and action, then the event's pretty-printed JSON.
        if (logger.isLoggable()) {
            for (usageEvent in usageEvents) {
                if (logger.isLoggable()) {
                    // The main logger uses the plain tag; any other logger appends ": " and its
                    // name.
                    Log.d(if (logger === Logger.main) Logger.tag else Logger.tag + ": " + logger.name,
                            "${usageEvent.event_category} / ${usageEvent.event_action} :")
                }
                if (logger.isLoggable()) {
                    Log.d(if (logger === Logger.main) Logger.tag else Logger.tag + ": " + logger.name,
                            CollectionUtils.getPrettyJSON(serialize(usageEvent)))
                }
            }
        }
    }

    override fun serialize(usageEvent: Any): String {
        // The !! throws NullPointerException if toJson returns null.
        return ItemDebugger.toJson(usageEvent)!!
    }

    override fun serialize(usageEvent: Any, outputStream: OutputStream) {
        return ItemDebugger.writeJson(usageEvent, outputStream)
    }

    override fun readValues(inputStream: InputStream): List<UsageEvent> {
        // Collects every UsageEvent streamed from the input into a list.
        return JsonReaders.readAll(ItemDebugger.fromJsonStreaming(inputStream, UsageEvent::class.java))
    }

    override fun getUsageUrl(): String {
        val config = ConfigSettingStore.getConfig()
        // A Samsung Fold build reports to the beta host; all other builds use the regular usage
        // host.
        return if (FlipboardManager.instance.isSamsungFold) config.betaUsageV2Host else config.usageV2Host
    }

    // Increments both stored launch counters and builds a new session ID from the two-digit year,
    // the three-digit day of the year and the new launch count.
    fun renewSession() {
        if (logger.isLoggable()) {
            Log.d(if (logger === Logger.main) Logger.tag else Logger.tag + ": " + logger.name, "Renewing session ID")
        }
        val prefs = FlipboardManager.instance.prefs
        val launchCount = prefs.getInt("launchCount", 0)
        val currentVersionLaunches = prefs.getInt("currentVersionLaunchCount", 0)
        prefs.edit()
                .putInt("launchCount", launchCount + 1)
                .putInt("currentVersionLaunchCount", currentVersionLaunches + 1)
                .apply()
        val cal = Calendar.getInstance()
        // The last field wraps every 100 launches: a stored launchCount of 199 becomes 200, and
        // 200 % 100 gives "00".
        sessionId = Strings.format("%02d-%03d-%02d",
                cal.get(Calendar.YEAR) % 100,
                cal.get(Calendar.DAY_OF_YEAR),
                (launchCount + 1) % 100)
    }

    companion object {

        /**
         * Assigned in init. Reading it before any manager is constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppUsageManager

        /**
         * Builds a crash_report event from the last section, item, source URL and screen in
         * crashInfo, the exception's class name and the thread's name, then passes it to
         * addToCache. The result of each set call is reassigned, so the code does not depend on
         * set changing the event in place.
         */
        fun logCrash(thread: Thread, ex: Throwable) {
            var event = UsageEvent.create(UsageEvent.EventAction.crash_report, UsageEvent.EventCategory.general)
            event = event.set(UsageEvent.CommonEventData.section_id, FlipboardManager.instance.crashInfo.lastSectionId)
            event = event.set(UsageEvent.CommonEventData.item_id, FlipboardManager.instance.crashInfo.lastItemId)
            event = event.set(UsageEvent.CommonEventData.url, FlipboardManager.instance.crashInfo.lastItemSourceUrl)
            event = event.set(UsageEvent.CommonEventData.nav_from, FlipboardManager.instance.crashInfo.lastEnteredScreen)
            event = event.set(UsageEvent.CommonEventData.type, ex::class.java.name)
            event = event.set(UsageEvent.CommonEventData.target_id, thread.name)
            instance.addToCache(listOf(event))
        }

        fun sendToFirebase(usage: UsageEvent) {
            with(Bundle()) {
                // When event_data is null, an empty bundle is still logged. Known numeric and
                // string types keep their Bundle type; anything else, such as a Boolean, is stored
                // as its toString text.
                usage.event_data?.entries?.forEach {
                    // A key that is not a String fails this cast with ClassCastException.
                    val key = it.key as String
                    val value = it.value
                    when (value) {
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is String -> putString(key, value)
                        is Float -> putFloat(key, value)
                        is Double -> putDouble(key, value)
                        else -> putString(key, value.toString())
                    }
                }
                // The Firebase event name joins category and action with an underscore.
                FlipboardManager.instance.firebaseAnalytics.logEvent("${usage.event_category}_${usage.event_action}", this)
            }
        }
    }

    private class NetworkAvailableFilter : Predicate<NetworkEvent> {
        @Throws(Exception::class)
        override fun test(networkEvent: NetworkEvent): Boolean {
            // Passes an event only when it is a NetworkAvailableEvent.
            return networkEvent is NetworkAvailableEvent
        }
    }
}
