package flipboard.service

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import android.util.Log
import androidx.collection.ArrayMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import components.ComponentStore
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
import json.JsonSerializer
import json.TypeReference
import locale.LocaleUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import toolkit.Util
import toolkit.subscribeOnComputation
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

class FlipboardManager {

	val serviceStore: ServiceStore by lazy { ServiceStore() }

	val serviceRegistry: ServiceRegistry by lazy { ServiceRegistry() }

	val componentStore: ComponentStore by lazy { ComponentStore() }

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
			val url = request.url().toString()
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
	) : DatabaseTransaction() {
		override fun execute() {
			// The uid is passed as a bound argument rather than placed in the SQL text.
			val count = delete("uid = ?", arrayOf(user.uid))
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
			return Util.hashString(value + "YOUR_HASH_SALT")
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
				val localizedPath = manager.remoteResources[resourceKey]!!.localDir.absolutePath + localeString
				val localizedFile = File(localizedPath)
				val typeToken: TypeToken<*> = StringsMapType()
				var strings: Map<String, Any>?
				if (!forceLoad && localizedFile.exists()) {
					val log = manager.log
					if (log.isEnabled) {
						Log.i(if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
								"Only loading the relevant language")
					}
					val stream = FileInputStream(localizedFile)
					strings = try {
						JsonSerializer.fromJsonStream(stream, typeToken.type)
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
					val allStrings: Map<String, Any>? = JsonSerializer.fromJsonBytes(data, typeToken.type)
					if (allStrings != null) {
						// Lookup order is full locale string, then bare language, then "en", then
						// an empty map, so strings is never null here.
						strings = if (allStrings.containsKey(localeString)) {
							Util.getMap(allStrings, localeString)
						} else if (allStrings.containsKey(language)) {
							Util.getMap(allStrings, language)
						} else if (allStrings.containsKey("en")) {
							Util.getMap(allStrings, "en")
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
				JsonSerializer.toJsonFile(strings, file)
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
	) : ApiClient.ResultObserver<Map<String, Any>> {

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

		override fun onFailure(msg: String) {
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
