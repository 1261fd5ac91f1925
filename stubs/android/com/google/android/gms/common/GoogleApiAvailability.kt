// Stand-in for Play services: the availability check. It answers as a device without Play
// services (SERVICE_MISSING).
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
	fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SERVICE_MISSING

	companion object {
		private val instance = GoogleApiAvailability()

		@JvmStatic
		fun getInstance() = instance
	}
}
