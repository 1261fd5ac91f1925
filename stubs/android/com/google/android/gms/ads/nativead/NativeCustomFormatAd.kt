// Stand-in for the Google Mobile Ads SDK: a filled custom-format (custom template) native ad. No
// request is filled through this stand-in, so none is ever made; this is the type its callers name.
package com.google.android.gms.ads.nativead

import android.view.View

interface NativeCustomFormatAd {
	val customFormatId: String?
	val availableAssetNames: List<String>
	val displayOpenMeasurement: DisplayOpenMeasurement?

	fun getText(assetName: String): CharSequence?

	fun getImage(assetName: String): NativeAd.Image?

	fun performClick(assetName: String)

	fun recordImpression()

	fun destroy()

	interface DisplayOpenMeasurement {
		fun setView(view: View)

		fun start()
	}

	fun interface OnCustomFormatAdLoadedListener {
		fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd)
	}

	fun interface OnCustomClickListener {
		fun onCustomClick(ad: NativeCustomFormatAd, assetName: String)
	}
}
