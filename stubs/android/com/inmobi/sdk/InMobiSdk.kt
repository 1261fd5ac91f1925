// Stand-in for the InMobi SDK: start-up. Starting always succeeds at once (the listener is told on
// the main thread with no error); nothing is sent to InMobi.
package com.inmobi.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

object InMobiSdk {
	@Volatile
	internal var isInitialized = false

	@JvmStatic
	fun init(context: Context, accountId: String, consentObject: JSONObject?, listener: SdkInitializationListener) {
		isInitialized = true
		Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(null) }
	}
}
