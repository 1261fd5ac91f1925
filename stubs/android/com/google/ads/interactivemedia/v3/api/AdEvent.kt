// Stand-in for the IMA SDK (Interactive Media Ads): an event of a video ad that the player
// reports. The ad server behind it answers no fill, so no ad plays and no event is made here.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
	val type: AdEventType
	val adData: Map<String, String>?

	enum class AdEventType {
		AD_PROGRESS,
		STARTED
	}
}
