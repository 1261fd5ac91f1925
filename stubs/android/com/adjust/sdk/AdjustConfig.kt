// Stand-in for the Adjust SDK: the set-up handed to Adjust.onCreate, with the app's listeners.
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
	internal var deeplinkResponseListener: OnDeeplinkResponseListener? = null
	internal var attributionChangedListener: OnAttributionChangedListener? = null

	fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener) {
		deeplinkResponseListener = listener
	}

	fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) {
		attributionChangedListener = listener
	}

	companion object {
		const val ENVIRONMENT_PRODUCTION = "production"
	}
}
