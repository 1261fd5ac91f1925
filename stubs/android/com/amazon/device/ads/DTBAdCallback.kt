// Stand-in for the Amazon ads (DTB / TAM) SDK: the answer to a bid request, a bid (onSuccess) or
// none (onFailure). The stand-in never bids, so failure is the only answer it gives.
package com.amazon.device.ads

interface DTBAdCallback {
	fun onFailure(adError: AdError)

	fun onSuccess(response: DTBAdResponse)
}
