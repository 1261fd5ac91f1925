// Stand-in for the Google Mobile Ads SDK: SDK start-up and the ad-unit debug menu. The debug menu
// needs the ad server, so nothing opens here.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context

object MobileAds {
	@Volatile
	private var initialized = false

	@JvmStatic
	fun initialize(context: Context) {
		initialized = true
	}

	@JvmStatic
	fun openDebugMenu(activity: Activity, adUnitId: String) {
	}
}
