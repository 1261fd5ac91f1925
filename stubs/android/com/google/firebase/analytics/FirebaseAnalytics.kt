// Stand-in for Firebase Analytics: logged events go to logcat. Nothing is sent anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
	fun logEvent(name: String?, params: Bundle?) {
		Log.d(TAG, if (params == null) "$name" else "$name $params")
	}

	companion object {
		private const val TAG = "FirebaseAnalytics"
		private val instance = FirebaseAnalytics()

		@JvmStatic
		fun getInstance(context: Context) = instance
	}
}
