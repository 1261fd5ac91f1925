// Stand-in for Firebase Crashlytics: breadcrumb logs and recorded (non-fatal) exceptions go to
// logcat; the custom keys and the user id are kept in memory. Nothing is sent anywhere.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
	private val customKeys = LinkedHashMap<String, String?>()
	private var userId: String? = null

	fun log(message: String) {
		Log.d(TAG, message)
	}

	fun recordException(throwable: Throwable) {
		Log.w(TAG, "non-fatal exception", throwable)
	}

	@Synchronized
	fun setCustomKey(key: String, value: String?) {
		customKeys[key] = value
	}

	@Synchronized
	fun setUserId(identifier: String?) {
		userId = identifier
	}

	companion object {
		private const val TAG = "Crashlytics"
		private val instance = FirebaseCrashlytics()

		@JvmStatic
		fun getInstance() = instance
	}
}
