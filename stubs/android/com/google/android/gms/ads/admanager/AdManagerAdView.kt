// Stand-in for the Google Mobile Ads SDK: an Ad Manager banner view. Loading it always ends in
// no fill through its AdListener, so it never holds an ad: adSize and responseInfo stay null.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.reportNoFill

class AdManagerAdView(context: Context) : FrameLayout(context) {
	var adUnitId: String? = null
	var adListener: AdListener? = null
	private var adSizes: List<AdSize> = emptyList()

	/** The size of the loaded ad; null while no ad is loaded. */
	val adSize: AdSize?
		get() = null

	/** The response that filled this view; null while no ad is loaded. */
	val responseInfo: ResponseInfo?
		get() = null

	fun setAdSizes(vararg sizes: AdSize) {
		adSizes = sizes.toList()
	}

	fun loadAd(request: AdManagerAdRequest) {
		reportNoFill(adListener)
	}
}
