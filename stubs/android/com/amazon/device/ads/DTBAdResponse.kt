// Stand-in for the Amazon ads (DTB / TAM) SDK: a bid, as the ad-server targeting keys and values it
// adds to the ad request. The stand-in never bids, so none is ever made.
package com.amazon.device.ads

class DTBAdResponse(private val customParams: Map<String, List<String>>) {
	fun getDefaultDisplayAdsRequestCustomParams(): Map<String, List<String>> = customParams
}
