// Stand-in for the Google Mobile Ads SDK: why an ad request failed (here always no fill).
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
