// Stand-in for the Google Mobile Ads SDK: the size of a banner ad in dp.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
	override fun toString() = "${width}x$height"
}
