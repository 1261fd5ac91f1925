package flipboard.service

import android.content.Context
import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.content.pm.PackageInfoCompat
import app.push.PushRegistrar
import app.selbenex.SelbenexClientProvider
import app.settings.AppRestarter
import app.util.ForegroundTracker
import com.flipboard.branch.BranchSdk
import com.flipboard.data.models.BranchProperties
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import flipboard.io.NetworkManager
import flipboard.model.CommentaryResult
import flipboard.model.ConfigService
import flipboard.model.ConfigSetting
import flipboard.model.FirstRunSection
import flipboard.model.TocSection
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import android.util.Log
import androidx.collection.ArrayMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import crash.reportError
import crash.reportThrowable
import okhttp3.Interceptor
import okhttp3.Response
import flipboard.io.NetworkAvailableEvent
import flipboard.io.NetworkEvent
import flipboard.model.FeedItem
import flipboard.model.RequestLogEntry
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Logger
import flipboard.util.MemoryUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import json.ItemDebugger
import json.TypeReference
import locale.LocaleUtil
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.util.CollectionUtils
import app.util.subscribeOnComputation
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

class FlipboardManager @JvmOverloads constructor(
	context: Context,
	interceptors: List<Interceptor> = emptyList(),
	/** The install-attribution client that makes the app's share links; none in builds without it. */
	private val branchSdk: BranchSdk? = null,
	/** Syncs the signed-in user's state with the server (the app component's UserStore.syncUser). */
	private val syncUser: () -> Unit,
) {
	/** The application context; the manager lives as long as the app. */
	val context: Context = context.applicationContext ?: context
	val appContext: Context
		get() = context

	val assets: AssetManager
		get() = context.assets

	fun getResources(): Resources = context.resources

	/** Where remote resources and cached static files are kept. */
	val sharedDir: File by lazy { context.getDir("shared", Context.MODE_PRIVATE) }

	/** The app's settings and state (the same file the settings screens write). */
	val prefs: SharedPreferences = this.context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
	val sharedPreferences: SharedPreferences
		get() = prefs
	val sharedPrefs: SharedPreferences
		get() = prefs

	val log: Logger = Logger.create("manager")
	val logger: Logger
		get() = log

	val crashInfo = CrashInfo()

	val networkManager: NetworkManager

	/** The main API client (Retrofit). */
	val flapClient: FlipboardApi by lazy { FlipboardApi() }
	val flipboardApi: FlipboardApi
		get() = flapClient
	val apiClient: FlipboardApi
		get() = flapClient

	/** The older API client that builds its request URLs by hand. */
	val accountsHolder: FlapClient by lazy { FlapClient(this.context) }
	val flap: FlapClient
		get() = accountsHolder

	/** Plays the audio items of the feeds. */
	val audioPlayer: AudioPlayer by lazy { AudioPlayer() }

	/** Keeps the likes and comments of feed items up to date. */
	val syncManager: CommentarySync by lazy { CommentarySync() }

	/** Downloads the pictures of feed items ahead of showing them. */
	val itemPrefetcher: ItemPrefetcher by lazy { ItemPrefetcher() }

	/** The issue tracker client of the report-an-issue screen. */
	val metrics: SelbenexClientProvider by lazy { SelbenexClientProvider() }

	private val mainHandler = Handler(Looper.getMainLooper())
	private val ioExecutor = Executors.newCachedThreadPool { Thread(it, "manager-io") }
	private val databaseExecutor = Executors.newSingleThreadExecutor { Thread(it, "users-db").also { thread -> databaseThread = thread } }
	@Volatile
	private var databaseThread: Thread? = null
	private val timer: SharedTimer by lazy { SharedTimer() }

	private var databaseHelper: UsersDatabaseHelper? = null
	private val readyLock = Object()
	private var ready = false
	private val readyActions = ArrayList<Runnable>()

	private var currentUser: UserSession2? = null

	/** The user of this device; an anonymous one (uid "0") until someone signs in. */
	val user: UserSession2
		get() = currentUser ?: throw IllegalStateException("FlipboardManager has not been started")

	val userSession: UserSession2
		get() = user

	val sections: List<Section>
		get() = user.sections

	/** The remote files the app uses, by name (see [getTableHandler]). */
	val remoteResources: MutableMap<String, RemoteResource> = ConcurrentHashMap()

	/** The server's strings for the current language, once dynamicStrings.json is read. */
	@Volatile
	var dynamicStrings: Map<String, Any>? = null

	/** Items read but not yet reported to the server, by item id. */
	val pendingReadItems: MutableMap<String, FeedItem> = ConcurrentHashMap()
	val markingRead = AtomicBoolean(false)

	/** How the app was entered; sent once with the next app enter event. */
	var appEntryNavFrom: String? = null
	var appEntryUrl: String? = null
	var playServicesUnavailable = false
	var isReloggingIn = false

	/** The topics chosen on the first launch screen. */
	val selectedSections: MutableList<FirstRunSection> = ArrayList()
	val firstRunSections: MutableList<FirstRunSection>
		get() = selectedSections

	/** What the first launch keeps for after a sign-in it started; signing up starts afresh. */
	var pendingState: android.os.Bundle? = null

	/** The first launch can build the user's first sections without an account once topics are picked. */
	fun canSkipLogin(): Boolean = selectedSections.isNotEmpty()

	private var currentActivity: WeakReference<Activity>? = null

	init {
		current = this
		networkManager = NetworkManager(this.context, prefs, interceptors + ApiRequestInterceptor(this)) { url ->
			crashInfo.trackNetworkUrl(url)
		}
	}

	/**
	 * Starts the services: the users database, the signed-in user, the remote files (dynamic
	 * strings, config and services) and the network watch. Work that needs them waits in [runWhenReady] until this has
	 * run.
	 */
	fun start() {
		databaseHelper = UsersDatabaseHelper(DATABASE_VERSION, MAGAZINES_TABLE, context)
		EmptySubscriptionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
		prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount + 1).apply()
		if (prefs.getString(KEY_INSTALLED_VERSION, null) == null) {
			prefs.edit().putString(KEY_INSTALLED_VERSION, appVersion).apply()
		}
		currentUser = UserSession2(prefs.getString(KEY_UID, "0") ?: "0")
		if (user.isUidSet) syncUser()
		app.usage.AppUsageManager(context, networkManager.httpClient)
		loadDynamicStrings()
		getTableHandler("config.json").refresh()
		getTableHandler("services.json").refresh()
		networkManager.networkEvents().filter(NetworkAvailableFilter).subscribe { user.scheduleSyncSoon() }
		val actions = synchronized(readyLock) {
			ready = true
			ArrayList(readyActions).also { readyActions.clear() }
		}
		actions.forEach(::postToMain)
	}

	private fun loadDynamicStrings() {
		val resource = getTableHandler(DYNAMIC_STRINGS)
		resource.listeners.add(object : RemoteResource.Listener {
			override fun onError(url: String) {
				log.warning("failed to load %s", url)
			}

			override fun onContent(name: String, payload: ByteArray, contentChanged: Boolean) {
				Thread({ DynamicStringsLoader(this@FlipboardManager, name, contentChanged, payload)() }, "dynamic-strings").start()
			}
		})
		resource.refresh()
	}

	// ------------------------------------------------------------------ threads

	/** Runs [action] on the main thread once the manager has started. */
	fun runWhenReady(action: Runnable) {
		synchronized(readyLock) {
			if (!ready) {
				readyActions.add(action)
				return
			}
		}
		postToMain(action)
	}

	/** Runs [action] on a background thread; running out of memory there is reported, not fatal. */
	fun runOnIo(action: Runnable) {
		ioExecutor.execute {
			try {
				action.run()
			} catch (e: OutOfMemoryError) {
				OutOfMemoryHandler(e)
			}
		}
	}

	fun postToMain(action: Runnable) {
		mainHandler.post(action)
	}

	fun post(action: Runnable) = postToMain(action)

	fun postOnMainThread(action: () -> Unit) {
		Observable.just(action).observeOn(AndroidSchedulers.mainThread()).subscribe(FunctionInvoker)
	}

	/** Runs [action] now when called on the main thread, else posts it there. */
	fun runOnUiThread(action: Runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run()
		} else {
			postToMain(action)
		}
	}

	fun postDelayed(action: Runnable, delayMillis: Long) {
		mainHandler.postDelayed(action, delayMillis)
	}

	fun postDelayedFunction(delayMillis: Long, action: () -> Unit) {
		mainHandler.postDelayed(action, delayMillis)
	}

	fun runDelayed(delayMillis: Long, action: Runnable) {
		Observable.timer(delayMillis, TimeUnit.MILLISECONDS).map { action }.subscribe(RunnableInvoker)
	}

	fun cancelPosted(action: Runnable) {
		mainHandler.removeCallbacks(action)
	}

	fun getTimer(): Timer = timer

	// ------------------------------------------------------------------ the users database

	/** Runs [handler] on the users database table [table], on the calling thread. */
	fun loadTable(table: String, handler: DatabaseHandler) {
		val helper = databaseHelper ?: UsersDatabaseHelper(DATABASE_VERSION, MAGAZINES_TABLE, context).also { databaseHelper = it }
		synchronized(helper) {
			handler.database = helper.writableDatabase
			handler.tableName = table
			try {
				handler.createSchema()
			} finally {
				handler.closeCursor()
			}
		}
	}

	/** Runs [handler] on the database thread; with [wait] the call returns once it has run. */
	fun loadTableOnThread(table: String, wait: Boolean, handler: DatabaseHandler) {
		if (Thread.currentThread() === databaseThread) {
			loadTable(table, handler)
			return
		}
		val task = databaseExecutor.submit { loadTable(table, handler) }
		if (wait) {
			task.get()
		}
	}

	// ------------------------------------------------------------------ remote files and config

	/** The remote file [name] (config.json, services.json...), created on first use. */
	fun getTableHandler(name: String): RemoteResource = remoteResources.getOrPut(name) { RemoteResource(name) }

	/** How old a remote file may get before it is fetched again. */
	fun getRefetchInterval(): Long = REFETCH_INTERVAL_MILLIS

	/** The services.json entry of [id]; a service the file does not list gives an entry with only its id. */
	fun getConfigService(id: String?): ConfigService = id?.let { ConfigServiceRegistry.ids[it] } ?: ConfigService().also { it.id = id }

	fun getConfigServiceById(id: String?): ConfigService = getConfigService(id)

	/** Whether services.json lists the service [id]. */
	fun hasConfigService(id: String?): Boolean = id != null && ConfigServiceRegistry.ids.containsKey(id)

	fun getConfigServiceFromDomain(domain: String?): ConfigService? = domain?.let { ConfigServiceRegistry.domains[it] }

	// ------------------------------------------------------------------ the user

	/** Makes [newUser] the current user and keeps their id for the next start. */
	fun setUser(newUser: UserSession2) {
		val previous = currentUser
		currentUser = newUser
		prefs.edit().putString(KEY_UID, newUser.uid).apply()
		if (previous !== newUser) {
			PushRegistrar.onUserSwitched(newUser, previous)
		}
	}

	/** Brings [session]'s data up to date from the server. */
	fun loadUserData(session: UserSession2) {
		session.syncDown(null)
	}

	fun refreshUser() {
		user.refreshUserInfo(null)
	}

	/** Registers [session] for push notifications with the server. */
	fun ensurePushSettings(session: UserSession2) {
		PushRegistrar.registerUser(session)
	}

	/** Loads the feeds of [toFetch] (their items and what the server tells of them, such as their titles). */
	fun fetchSections(toFetch: List<Section>) {
		for (section in toFetch) {
			SectionFeedUpdater.refreshSection(section, false, false)
		}
	}

	fun removeServiceSections(service: String) {
		user.removeSectionsOfService(service)
	}

	/**
	 * Takes in the server's answer to a login with [service]: a login to the app's own service makes
	 * its account the current user (as the login screen does), any other's accounts become those of
	 * [userInfo]; [callback] gets the service's profile section (null when the server sent none).
	 */
	fun loginWithService(service: String, userInfo: flipboard.model.UserInfo, navFrom: String, callback: app.util.ResultCallback<FlipboardManager, Section?, Any?>) {
		val info = userInfo.get()
		if (service == "flipboard") {
			flipboard.activities.AccountLoginActivity.installUser(info, true)
		}
		user.updateAccounts(info.myServices)
		val link = info.myServices?.firstOrNull { it.service == service }?.profileSection
		val section = link?.remoteid?.let { user.getOrCreateSection(it, link.title, link.image?.largestAvailableUrl, service, null, false) }
		log.info("logged in to %s from %s", service, navFrom)
		callback.onResult(this, section, null)
	}

	fun isReadOnly(): Boolean = user.isReadOnly()

	/** Signs out on the server and on this device, leaving an anonymous user. */
	fun logout(activity: Activity?) {
		val oldUser = user
		flapClient.client.logout().subscribeOn(Schedulers.io()).subscribe({}, { log.warning("logout failed: %s", it.message) })
		clearUser(oldUser)
	}

	fun logoutAndRestart(activity: Activity?) {
		logout(activity)
		activity?.let { AppRestarter.restartApp(it) }
	}

	/** The server reset this user: their local data is dropped and an anonymous user starts. */
	fun onUserResetByFlap() {
		clearUser(user)
	}

	private fun clearUser(oldUser: UserSession2) {
		for (table in USER_TABLES) {
			loadTableOnThread(table, true, DeleteUserRowsTask(oldUser, this, table))
		}
		prefs.edit().remove(KEY_UID).apply()
		setUser(UserSession2("0"))
	}

	// ------------------------------------------------------------------ read state

	/** Queues [item] as read in [section]; with no item, sends the queued ones. */
	fun updateReadState(section: Section?, item: FeedItem?) {
		if (item != null) {
			item.id?.let { pendingReadItems[it] = item }
			crashInfo.lastSectionId = section?.remoteId
			crashInfo.lastItemId = item.id
			crashInfo.lastItemSourceUrl = item.sourceURL
		} else if (section != null) {
			markItemsRead(section, null)
		}
	}

	fun markItemRead(section: Section?, item: FeedItem?) = updateReadState(section, item)

	/** Sends the queued read items (and [items]) for [section]; one request at a time. */
	fun markItemsRead(section: Section, items: List<FeedItem>?) {
		items?.forEach { item -> item.id?.let { pendingReadItems[it] = item } }
		if (pendingReadItems.isEmpty() || !markingRead.compareAndSet(false, true)) {
			return
		}
		val batch = ArrayList(pendingReadItems.values)
		accountsHolder.markRead(user, section.remoteId, section.service, batch, MarkReadObserver(batch, this, section))
	}

	/** Fetches the comments and metrics of the items [ids]; [onResult] gets them. */
	fun fetchComments(ids: List<String>, onResult: (CommentaryResult<FeedItem>) -> Unit) {
		flapClient.client.getActivity(ids).subscribeOn(Schedulers.io()).subscribe(onResult) { log.warning("failed to fetch comments: %s", it.message) }
	}

	// ------------------------------------------------------------------ app state

	/** Tells the manager an activity started; the first one after none entered the app. */
	fun onActivityStarted(activity: Activity) {
		if (ForegroundTracker.onActivityStarted(activity)) {
			runOnIo { AppEnterEventReporter(activity.javaClass.simpleName, this)() }
		}
	}

	fun onActivityStopped(activity: Activity) {
		ForegroundTracker.onActivityStopped(activity)
	}

	fun setCurrentActivity(activity: Activity?) {
		currentActivity = activity?.let { WeakReference(it) }
	}

	val isAppActive: Boolean
		get() = ForegroundTracker.isActive

	/** An activity is showing and has not finished. */
	fun isBusy(): Boolean = currentActivity?.get()?.isFinishing == false

	private var touchHandler: Any? = null

	/** The gesture handler of the touch in progress. */
	val currentTouch: Any?
		get() = touchHandler

	fun setCurrentTouch(handler: Any?) {
		touchHandler = handler
	}

	/** Where the app was opened from; sent with the next app enter event. */
	fun setSource(navFrom: String?) {
		appEntryNavFrom = navFrom
	}

	/** The link the app was opened with; sent with the next app enter event. */
	fun setLocation(url: String?) {
		appEntryUrl = url
	}

	/** Asks every activity of the app to close. */
	fun sendQuitBroadcast() {
		context.sendBroadcast(Intent(ACTION_QUIT).setPackage(context.packageName))
	}

	/** Whether [name] has a PIN set on this device. */
	fun hasPin(name: String?): Boolean = name != null && prefs.contains(KEY_PIN_PREFIX + name)

	// ------------------------------------------------------------------ first launch

	/** The first launch (topic picking) is not finished yet. */
	val isFirstLaunch: Boolean
		get() = !prefs.getBoolean(KEY_FIRST_LAUNCH_DONE, false)

	fun needsFirstLaunch(): Boolean = isFirstLaunch && !user.isLoggedIn()

	fun setFirstLaunchDone() {
		prefs.edit().putBoolean(KEY_FIRST_LAUNCH_DONE, true).apply()
	}

	fun finishFirstLaunch() {
		setFirstLaunchDone()
		selectedSections.clear()
	}

	/** The first run (building the first sections) is going on. */
	val isFirstRun: Boolean
		get() = prefs.getBoolean(KEY_FIRST_RUN, false)

	fun setFirstRunFlag(firstRun: Boolean) {
		prefs.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply()
	}

	fun resetFirstRun() {
		selectedSections.clear()
	}

	val launchCount: Int
		get() = prefs.getInt(KEY_LAUNCH_COUNT, 0)

	// ------------------------------------------------------------------ device

	/** "phone", "tablet" or "tv": the idiom config.json may have settings for. */
	val deviceType: String
		get() = when {
			isTv -> "tv"
			isTablet -> "tablet"
			else -> "phone"
		}

	val isTv: Boolean
		get() = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
	val isTvDevice: Boolean
		get() = isTv
	val isTablet: Boolean
		get() = !isTv && getResources().configuration.smallestScreenWidthDp >= 600
	val isPhone: Boolean
		get() = !isTv && !isTablet

	fun shouldShowTablet(): Boolean = isTablet

	fun getDeviceClass(): HomeMode = if (isPhone) HomeMode.HOME_CAROUSEL else HomeMode.TABLET_TOC

	fun isLandscape(): Boolean = getResources().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

	fun isSmallScreen(): Boolean = getResources().configuration.smallestScreenWidthDp < 360

	fun isLargeScreen(): Boolean = getResources().configuration.smallestScreenWidthDp >= 720

	val isSamsungFold: Boolean
		get() = Build.MANUFACTURER.equals("samsung", true) && context.packageManager.hasSystemFeature(FEATURE_HINGE)

	val isRtlLayoutEnabled: Boolean
		get() = getResources().configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

	val screenWidth: Int
		get() = getResources().displayMetrics.widthPixels
	val screenHeight: Int
		get() = getResources().displayMetrics.heightPixels

	/** The screen's diagonal in inches. */
	val titleScale: Float
		get() {
			val metrics = getResources().displayMetrics
			val width = metrics.widthPixels / metrics.xdpi
			val height = metrics.heightPixels / metrics.ydpi
			return Math.sqrt((width * width + height * height).toDouble()).toFloat()
		}

	val screenDescription: String
		get() {
			val metrics = getResources().displayMetrics
			return "${metrics.widthPixels}x${metrics.heightPixels} ${metrics.densityDpi}dpi ${"%.1f".format(titleScale)}in"
		}

	val deviceModel: String
		get() = "${Build.MANUFACTURER} ${Build.MODEL}"

	val osVersion: String
		get() = "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"

	val deviceStats: String
		get() = mapOf(
			"model" to deviceModel,
			"os" to osVersion,
			"type" to deviceType,
			"network" to networkManager.getNetworkType(),
			"memoryClass" to (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass,
		).entries.joinToString(", ") { EntryFormatter(it as Map.Entry<String, Any>) }

	val mediumTypeface: Typeface by lazy { Typeface.create("sans-serif-medium", Typeface.NORMAL) }
	val normalTypeface: Typeface by lazy { Typeface.create("sans-serif", Typeface.NORMAL) }
	val boldSerifTypeface: Typeface by lazy { Typeface.create(Typeface.SERIF, Typeface.BOLD) }

	/** This device's id for the server: a salted hash of the Android id. */
	val udid: String by lazy {
		prefs.getString(KEY_UDID, null) ?: SaltedHash(
			Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: UUID.randomUUID().toString()
		)().also { prefs.edit().putString(KEY_UDID, it).apply() }
	}

	/** An id of this install, made once. */
	val tuuid: String by lazy {
		prefs.getString(KEY_TUUID, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_TUUID, it).apply() }
	}

	// ------------------------------------------------------------------ app build and mode

	private val packageInfo: PackageInfo? by lazy {
		try {
			context.packageManager.getPackageInfo(context.packageName, 0)
		} catch (e: PackageManager.NameNotFoundException) {
			null
		}
	}

	val versionName: String
		get() = packageInfo?.versionName ?: ""
	val appVersion: String
		get() = versionName
	val buildNumber: String
		get() = packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toString() } ?: ""
	val branchId: String
		get() = "$versionName ($buildNumber)"

	/** The version this install started with. */
	val installedVersion: String?
		get() = prefs.getString(KEY_INSTALLED_VERSION, null)

	/** A version "4.3.10" as a number that compares like versions do: 4003010. */
	fun parseVersion(version: String): Long {
		var result = 0L
		val parts = version.split('.')
		for (i in 0 until 3) {
			val number = parts.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
			result = result * 1000 + number
		}
		return result
	}

	fun isDebugBuild(): Boolean = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

	/** The app runs as the companion briefing app, which shares this code. */
	val isBriefingPlus: Boolean
		get() = context.packageName.contains("briefing")
	val isBriefing: Boolean
		get() = isBriefingPlus

	val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }

	fun getAnalytics(): FirebaseAnalytics = firebaseAnalytics

	/** The user's sections as the server's table of contents has them. */
	val currentToc: List<TocSection>
		get() = user.sections.map { it.getTocSection() }

	/** The accounts the user can post with. */
	val composeAccounts: List<Account>
		get() = user.accounts.values.toList()

	/**
	 * The share sheet for a link that opens [properties] in the app, once the attribution client
	 * has made the link; null when there is no such client (the flow is then empty when no link
	 * could be made).
	 */
	fun createBranchInvite(context: Context, properties: BranchProperties): Flow<Intent>? {
		val sdk = branchSdk ?: return null
		return flow {
			val link = sdk.createLink(context, properties) ?: return@flow
			val share = Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, properties.title)
				.putExtra(Intent.EXTRA_TEXT, link)
			emit(Intent.createChooser(share, properties.title))
		}
	}

	// ------------------------------------------------------------------ features (config.json)

	/** Topic boards (a topic with the user's own sub-sections) are offered. */
	val boardsEnabled: Boolean
		get() = ConfigSettingsProvider.config.enableBoards

	/** Items may be marked "show less like this". */
	val lessLikeThisEnabled: Boolean
		get() = ConfigSettingsProvider.config.enableLessLikeThis

	/** Ads are requested without the brand safety data of the content around them. */
	fun isBrandSafetyDisabled(): Boolean = ConfigSettingsProvider.config.disableBrandSafety

	/** Users may mute authors and sources from their own sections. */
	fun isMuteAllowed(): Boolean = ConfigSettingsProvider.config.allowMuteInOwnSections

	/** Users may invite others to a topic through a share link. */
	fun isInviteEnabled(): Boolean = ConfigSettingsProvider.config.enableInvite

	/** The app came with the device (installed as a system app). */
	fun getBundleStatus(): Boolean = (context.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0

	/** Reads config.json now, from the local copy. */
	fun fetchConfig(): ConfigSetting = ConfigSettingsProvider.config

	/** What was going on when a crash happens: the last screen, section and item, and requests. */
	class CrashInfo {
		@JvmField var lastEnteredScreen: String? = null
		@JvmField var lastSectionId: String? = null
		@JvmField var lastItemId: String? = null
		@JvmField var lastItemSourceUrl: String? = null
		@JvmField val breadcrumbs: MutableList<String> = Collections.synchronizedList(LinkedList())
		private val networkUrls = LinkedList<String>()

		/** Keeps the last requested URLs. */
		@Synchronized
		fun trackNetworkUrl(url: String) {
			networkUrls.addLast(url)
			if (networkUrls.size > MAX_URLS) {
				networkUrls.removeFirst()
			}
		}

		@Synchronized
		override fun toString(): String =
			"screen=$lastEnteredScreen section=$lastSectionId item=$lastItemId url=$lastItemSourceUrl\n" +
				"breadcrumbs=$breadcrumbs\nrequests=$networkUrls"

		private companion object {
			const val MAX_URLS = 20
		}
	}

	/** Which home screen this device shows. */
	enum class HomeMode {
		HOME_CAROUSEL,
		TABLET_TOC,
	}

	companion object {
		private const val DATABASE_VERSION = 10
		private const val MAGAZINES_TABLE = "magazines(id INTEGER PRIMARY KEY, uid TEXT, contributor INTEGER DEFAULT 0, descriptor BLOB)"
		private val USER_TABLES = listOf("sections", "accounts", "userstate", "magazines")
		private const val DYNAMIC_STRINGS = "dynamicStrings.json"
		private const val REFETCH_INTERVAL_MILLIS = 60 * 60 * 1000L
		private const val FEATURE_HINGE = "android.hardware.sensor.hinge_angle"
		private const val KEY_UID = "uid"
		private const val KEY_UDID = "udid"
		private const val KEY_TUUID = "tuuid"
		private const val KEY_LAUNCH_COUNT = "manager_launch_count"
		private const val KEY_INSTALLED_VERSION = "installed_version"
		private const val KEY_FIRST_LAUNCH_DONE = "first_launch_done"
		private const val KEY_FIRST_RUN = "first_run"
		private const val KEY_PIN_PREFIX = "pin_"
		const val ACTION_QUIT = "flipboard.app.QUIT"

		private var current: FlipboardManager? = null

		/** The one manager of the app, set when it is made. */
		@get:JvmName("currentInstance")
		val instance: FlipboardManager
			get() = current ?: throw IllegalStateException("FlipboardManager has not been created")

		@JvmStatic
		fun getInstance(): FlipboardManager = instance

		@JvmStatic
		fun getInstance2(): FlipboardManager = instance

		/** Tests set this to allow UI calls off the main thread. */
		@JvmField
		var skipThreadChecks = false

		/** Runs on a Barnes & Noble reader, whose store opens app pages differently. */
		@JvmStatic
		val isNookDevice: Boolean
			get() = Build.MANUFACTURER.equals("BarnesAndNoble", true) || Build.BRAND.equals("nook", true)
	}

	class EmptySubscriptionTask : AsyncTask<Any, Any, Disposable>() {
		override fun doInBackground(vararg params: Any): Disposable {
			return Observable.empty<Any>().subscribeOnComputation().subscribe()
		}
	}

	// Writes HTTP log lines to the given logger
	class HttpLogWriter(private val logger: Logger) : (String) -> Unit {
		override fun invoke(message: String) {
			if (logger.isEnabled) {
				// The main logger uses the bare tag; other loggers add their name after it.
				Log.d(if (logger === Logger.main) Logger.tag else Logger.tag + ": " + logger.name, message)
			}
		}
	}

	class ApiRequestInterceptor internal constructor(private val manager: FlipboardManager) : Interceptor {

		override fun intercept(chain: Interceptor.Chain): Response {
			val request = chain.request()
			val url = request.url.toString()
			// Only API URLs are recorded for crash info. The request is always passed on
			// unchanged.
			if (RequestLogEntry.isFlipboardApiRequest(url)) {
				manager.crashInfo.trackNetworkUrl(url)
			}

			return chain.proceed(request)
		}
	}

	class AppEnterEventReporter(private val targetId: String, private val manager: FlipboardManager) : () -> Unit {
		override fun invoke() {
			val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app)
			event.set(UsageEvent.CommonEventData.target_id, targetId)
			try {
				// getAdvertisingIdInfo blocks and throws if called on the main thread. If it
				// fails, the event is still submitted without the ad fields.
				val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.appContext)
				event.set("ads_tracking_id", advertisingIdInfo.id)
				event.set("limit_ads_tracking", advertisingIdInfo.isLimitAdTrackingEnabled)
			} catch (e: IOException) {
				e.printStackTrace()
			} catch (e: GooglePlayServicesNotAvailableException) {
				manager.playServicesUnavailable = true
			} catch (e: GooglePlayServicesRepairableException) {
				manager.playServicesUnavailable = true
			}
			// nav_from and url are sent once and then cleared, so a later enter event does not
			// repeat them.
			if (manager.appEntryNavFrom != null) {
				event.set(UsageEvent.CommonEventData.nav_from, manager.appEntryNavFrom)
				manager.appEntryNavFrom = null
			}
			event.set(UsageEvent.CommonEventData.url, manager.appEntryUrl)
			manager.appEntryUrl = null
			event.submit()
		}
	}

	object OutOfMemoryHandler : (OutOfMemoryError) -> Unit {
		override fun invoke(outOfMemoryError: OutOfMemoryError) {
			// Memory is released first, and the error is reported rather than rethrown.
			MemoryUtil.releaseMemory()
			reportThrowable(outOfMemoryError, "Trying to avoid crash")
		}
	}

	object NetworkAvailableFilter : Predicate<NetworkEvent> {
		override fun test(event: NetworkEvent): Boolean {
			return event is NetworkAvailableEvent
		}
	}

	object FunctionInvoker : Consumer<() -> Unit> {
		override fun accept(action: () -> Unit) {
			action()
		}
	}

	object RunnableInvoker : Consumer<Runnable> {
		override fun accept(action: Runnable) {
			action.run()
		}
	}

	class DeleteUserRowsTask(
			private val user: UserSession2,
			private val manager: FlipboardManager,
			private val table: String
	) : DatabaseHandler() {
		override fun createSchema() {
			// The uid is passed as a bound argument rather than placed in the SQL text.
			val count = deleteRows("uid = ?", arrayOf(user.uid))
			val log = manager.log
			if (log.isEnabled) {
				Log.i(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
						"Deleted $count rows for user $user from table $table")
			}
		}
	}

	class SaltedHash(private val value: String) : () -> String {
		override fun invoke(): String {
			// A fixed suffix is added before hashing, so the same value always gives the same
			// hash.
			return CollectionUtils.sha1(value + "YOUR_HASH_SALT")
		}
	}

	class UsersDatabaseHelper(
			version: Int,
			private val magazinesTable: String,
			context: Context
	) : SQLiteOpenHelper(context, "users-v6.db", null, version) {

		/**
		 * New databases get every column that the upgrade steps add, so onUpgrade never runs for
		 * them.
		 */
		override fun onCreate(db: SQLiteDatabase) {
			db.execSQL("CREATE TABLE $magazinesTable")
			db.execSQL("CREATE TABLE accounts(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT, metaData BLOB, descriptor BLOB)")
			db.execSQL("CREATE TABLE sections(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, sectionId TEXT, remoteId TEXT, title TEXT, image TEXT, private BOOL, unreadRemoteId TEXT, items BLOB, tocItem BLOB, pos INTEGER DEFAULT 0, metaData BLOB, descriptor BLOB)")
			db.execSQL("CREATE TABLE userstate(id INTEGER PRIMARY KEY, uid TEXT, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)")
		}

		override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
			// Each step applies to every older schema version from 4 up to its own
			if (oldVersion == 4) {
				db.execSQL("ALTER TABLE sections ADD COLUMN metaData BLOB")
				db.execSQL("ALTER TABLE accounts ADD COLUMN metaData BLOB")
				if (Logger.main.isEnabled) {
					Log.i(Logger.tag, "Added metaData BLOBs to accounts and sections")
				}
			}
			if (oldVersion in 4..5) {
				db.execSQL("ALTER TABLE sections ADD COLUMN descriptor BLOB")
				if (Logger.main.isEnabled) {
					Log.i(Logger.tag, "Added descriptor to sections")
				}
			}
			if (oldVersion in 4..6) {
				db.execSQL("ALTER TABLE accounts ADD COLUMN descriptor BLOB")
				if (Logger.main.isEnabled) {
					Log.i(Logger.tag, "Added descriptor to accounts")
				}
			}
			// A failure here is reported instead of thrown, so the boards drop below still runs
			// and the upgrade completes.
			if (oldVersion in 4..7) {
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS $magazinesTable")
					if (Logger.main.isEnabled) {
						Log.i(Logger.tag, "Added magazines table")
					}
				} catch (e: SQLException) {
					reportError(e)
				}
			}
			if (oldVersion in 4..9) {
				db.execSQL("DROP TABLE IF EXISTS boards")
			}
		}
	}

	// Loads the dynamic strings for the current locale, from the cached localized file when possible
	class DynamicStringsLoader(
			private val manager: FlipboardManager,
			private val resourceKey: String,
			private val forceLoad: Boolean,
			private val data: ByteArray
	) : () -> Unit {

		override fun invoke() {
			try {
				val startTime = System.currentTimeMillis()
				val localeString = LocaleUtil.localeString()
				val language = Locale.getDefault().language
				// The locale string is appended with no separator. The !! throws if no resource
				// exists for the key, which the outer catch reports.
				val localizedPath = manager.remoteResources[resourceKey]!!.file.absolutePath + localeString
				val localizedFile = File(localizedPath)
				val typeToken: TypeReference<*> = StringsMapType()
				var strings: Map<String, Any>?
				if (!forceLoad && localizedFile.exists()) {
					val log = manager.log
					if (log.isEnabled) {
						Log.i(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
								"Only loading the relevant language")
					}
					val stream = FileInputStream(localizedFile)
					strings = try {
						ItemDebugger.fromJsonStream(stream, typeToken.type)
					} catch (e: ArrayIndexOutOfBoundsException) {
						reportError(e)
						localizedFile.delete()
						null
					}
				} else {
					strings = null
				}
				if (strings == null) {
					val log = manager.log
					if (log.isEnabled) {
						Log.i(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
								"Have to load all languages this time")
					}
					val allStrings: Map<String, Any>? = ItemDebugger.fromJsonBytes(data, typeToken.type)
					if (allStrings != null) {
						// Lookup order is full locale string, then bare language, then "en", then
						// an empty map, so strings is never null here.
						strings = if (allStrings.containsKey(localeString)) {
							CollectionUtils.getMap(allStrings, localeString)
						} else if (allStrings.containsKey(language)) {
							CollectionUtils.getMap(allStrings, language)
						} else if (allStrings.containsKey("en")) {
							CollectionUtils.getMap(allStrings, "en")
						} else {
							if (Logger.main.isEnabled) {
								Log.w(Logger.tag, "unable to find dynamic strings for $language: keys=${allStrings.keys}")
							}
							ArrayMap<String, Any>()
						}
						// The cache is written on its own thread so this load does not wait for
						// the disk write.
						LocalizedStringsWriter(strings, localizedFile).start()
					} else {
						strings = null
					}
				}
				manager.dynamicStrings = strings
				val log = manager.log
				if (log.isEnabled) {
					Log.d(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
							"Loading strings took ${System.currentTimeMillis() - startTime} ms")
				}
			} catch (e: Exception) {
				val log = manager.log
				if (log.isEnabled) {
					Log.w(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
							"failed to parse dynamicStrings.json", e)
				}
				reportError(e)
			}
		}

		class LocalizedStringsWriter(
				private val strings: Map<String, Any>,
				private val file: File
		) : Thread("write-localized-dynamicstrings") {
			override fun run() {
				ItemDebugger.toJsonFile(strings, file)
			}
		}

		class StringsMapType : TypeReference<Map<String, *>>()
	}

	object EntryFormatter : (Map.Entry<String, Any>) -> CharSequence {
		override fun invoke(entry: Map.Entry<String, Any>): CharSequence {
			val key = entry.key
			val value = entry.value
			return "$key=$value"
		}
	}

	class StringListType : TypeReference<List<String>>()

	// Timer that ignores a limited number of failed schedule calls before rethrowing
	class SharedTimer : Timer("shared-timer", true) {
		private var ignoredExceptions = 0
		private val maxIgnoredExceptions = 10

		private fun onScheduleFailed(e: IllegalStateException) {
			// The counter never resets, so the tenth failure over the timer's lifetime is
			// rethrown. Earlier failures drop the task after logging it.
			if (++ignoredExceptions >= maxIgnoredExceptions) {
				throw e
			}
			if (Logger.main.isEnabled) {
				Log.w(Logger.tag, "ignoring timer exception $ignoredExceptions", e)
			}
		}

		override fun cancel() {
			super.cancel()
		}

		override fun schedule(task: TimerTask, delay: Long) {
			try {
				super.schedule(task, delay)
			} catch (e: IllegalStateException) {
				onScheduleFailed(e)
			}
		}

		override fun schedule(task: TimerTask, delay: Long, period: Long) {
			try {
				super.schedule(task, delay, period)
			} catch (e: IllegalStateException) {
				onScheduleFailed(e)
			}
		}
	}

	class MarkReadObserver(
			private val items: ArrayList<FeedItem>,
			private val manager: FlipboardManager,
			private val section: Section
	) : FlapClient.ResponseCallback<Map<String, Any>> {

		override fun onSuccess(obj: Map<String, Any>) {
			for (item in items) {
				// Only the items sent in this request are removed. Items queued while it was in
				// flight stay pending.
				manager.pendingReadItems.remove(item.id)
			}
			// The flag is cleared before starting the next batch.
			manager.markingRead.set(false)
			if (manager.pendingReadItems.isNotEmpty()) {
				manager.markItemsRead(section, null)
			}
		}

		override fun onError(msg: String) {
			val log = manager.log
			if (log.isEnabled) {
				Log.w(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
						"failed to mark ${items.size} items as read")
			}
			// The items stay in pendingReadItems, so a later call can retry them.
			manager.markingRead.set(false)
		}
	}
}
