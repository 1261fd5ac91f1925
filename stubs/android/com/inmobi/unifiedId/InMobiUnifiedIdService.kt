// Stand-in for the InMobi SDK: the unified-id service. Pushed user data is kept in memory until
// reset (which needs InMobiSdk.init first). Unified ids are made by InMobi's servers, which the
// stand-in has not, so a fetch always answers, on the main thread, with an error and no ids.
package com.inmobi.unifiedId

import android.os.Handler
import android.os.Looper
import com.inmobi.ads.exceptions.SdkNotInitializedException
import com.inmobi.sdk.InMobiSdk

object InMobiUnifiedIdService {
	@Volatile
	private var pushedData: InMobiUserDataModel? = null

	@JvmStatic
	fun push(data: InMobiUserDataModel?) {
		pushedData = data
	}

	@JvmStatic
	@Throws(SdkNotInitializedException::class)
	fun reset() {
		if (!InMobiSdk.isInitialized) {
			throw SdkNotInitializedException("InMobiSdk.init has not been called")
		}
		pushedData = null
	}

	@JvmStatic
	fun fetchUnifiedIds(callback: InMobiUnifiedIdInterface) {
		Handler(Looper.getMainLooper()).post {
			callback.onFetchCompleted(null, Error("No unified ids: the unified-id service cannot be reached"))
		}
	}
}
