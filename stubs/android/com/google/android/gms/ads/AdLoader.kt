// Stand-in for the Google Mobile Ads SDK: loads native, custom-format and banner ads for one ad
// unit. Every load ends in no fill through the AdListener given to the builder.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class AdLoader private constructor(private val adUnitId: String, private val adListener: AdListener?) {

	fun loadAd(request: AdRequest) {
		reportNoFill(adListener)
	}

	class Builder(context: Context, private val adUnitId: String) {
		private var adListener: AdListener? = null

		fun withNativeAdOptions(options: NativeAdOptions) = this

		fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = this

		fun forCustomFormatAd(
			customFormatId: String,
			loadedListener: NativeCustomFormatAd.OnCustomFormatAdLoadedListener,
			clickListener: NativeCustomFormatAd.OnCustomClickListener?
		) = this

		fun forAdManagerAdView(listener: OnAdManagerAdViewLoadedListener, vararg adSizes: AdSize) = this

		fun withAdManagerAdViewOptions(options: AdManagerAdViewOptions) = this

		fun withAdListener(listener: AdListener) = apply { adListener = listener }

		fun build() = AdLoader(adUnitId, adListener)
	}
}
