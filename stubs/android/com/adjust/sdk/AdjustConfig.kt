// Stand-in for the Adjust SDK: the set-up handed to Adjust.onCreate, with the app's listeners.
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
	fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener) {}

	fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) {}

	companion object {
		const val ENVIRONMENT_PRODUCTION = "production"
	}
}
