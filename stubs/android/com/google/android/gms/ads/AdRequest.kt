// Stand-in for the Google Mobile Ads SDK: the base of an ad request. No request made through
// this stand-in is ever filled; each one ends in ERROR_CODE_NO_FILL through the caller's listener.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

open class AdRequest internal constructor() {
	companion object {
		const val ERROR_CODE_NO_FILL = 3
	}
}

/** Tells the listener, on the main thread as the SDK does, that the request found no ad. */
internal fun reportNoFill(listener: AdListener?) {
	if (listener == null) return
	Handler(Looper.getMainLooper()).post {
		listener.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."))
	}
}
