// Stand-in for the Adjust SDK: asked about a deferred deep link; true lets Adjust open it itself.
// Deferred deep links come from the attribution server, which the stand-in has not, so it is
// never asked.
package com.adjust.sdk

import android.net.Uri

fun interface OnDeeplinkResponseListener {
	fun launchReceivedDeeplink(deeplink: Uri): Boolean
}
