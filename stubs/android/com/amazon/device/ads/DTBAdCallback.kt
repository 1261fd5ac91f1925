// Stand-in for the Amazon ads (DTB / TAM) SDK: the answer to a bid request. The stand-in never
// bids, so failure is the only answer it gives.
package com.amazon.device.ads

interface DTBAdCallback {
	fun onFailure(adError: AdError)
}
