// Stand-in for the Google Mobile Ads SDK: the view a native ad is shown in; it keeps the ad set
// on it.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
	private var nativeAd: NativeAd? = null

	fun setNativeAd(ad: NativeAd) {
		nativeAd = ad
	}
}
