// Stand-in for the Google Mobile Ads SDK: the callbacks of an ad request. With this stand-in only
// onAdFailedToLoad is ever called (no fill).
package com.google.android.gms.ads

abstract class AdListener {
	open fun onAdLoaded() {}

	open fun onAdFailedToLoad(adError: LoadAdError) {}

	open fun onAdOpened() {}

	open fun onAdImpression() {}
}
