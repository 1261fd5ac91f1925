// Stand-in for the Google Mobile Ads SDK: told when an AdLoader fills a banner (never, here).
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.admanager.AdManagerAdView

fun interface OnAdManagerAdViewLoadedListener {
	fun onAdManagerAdViewLoaded(adView: AdManagerAdView)
}
