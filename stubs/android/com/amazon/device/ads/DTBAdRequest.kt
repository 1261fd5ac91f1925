// Stand-in for the Amazon ads (DTB / TAM) SDK: a bid request. The request keeps its sizes and
// custom targets; loading it always answers, on the main thread, with onFailure(NO_FILL): no bid.
package com.amazon.device.ads

import android.os.Handler
import android.os.Looper

class DTBAdRequest {
	private val customTargets = LinkedHashMap<String, String>()
	private var sizes: List<DTBAdSize> = emptyList()

	fun putCustomTarget(key: String, value: String) {
		customTargets[key] = value
	}

	fun setSizes(vararg sizes: DTBAdSize) {
		this.sizes = sizes.toList()
	}

	fun loadAd(callback: DTBAdCallback) {
		Handler(Looper.getMainLooper()).post {
			callback.onFailure(AdError(AdError.ErrorCode.NO_FILL, "No bid."))
		}
	}
}
