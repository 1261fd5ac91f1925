// Stand-in for the Google Mobile Ads SDK: a filled native ad. No request is filled through this
// stand-in, so no native ad is ever made; this is the type its callers name.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.ResponseInfo

interface NativeAd {
	val headline: String?
	val body: String?
	val advertiser: String?
	val callToAction: String?
	val images: List<Image>
	val mediaContent: MediaContent?
	val responseInfo: ResponseInfo?

	interface Image {
		val uri: Uri?
		val drawable: Drawable?
	}

	fun interface OnNativeAdLoadedListener {
		fun onNativeAdLoaded(nativeAd: NativeAd)
	}
}
