// Stand-in for the Play services advertising-id client. It answers as a device without Play
// services: there is no advertising id, and every lookup throws
// GooglePlayServicesNotAvailableException.
package com.google.android.gms.ads.identifier

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

object AdvertisingIdClient {
	@JvmStatic
	@Throws(IOException::class, GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
	fun getAdvertisingIdInfo(context: Context): Info {
		throw GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING)
	}

	class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)
}
