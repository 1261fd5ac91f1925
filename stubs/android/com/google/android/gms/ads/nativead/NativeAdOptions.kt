// Stand-in for the Google Mobile Ads SDK: options of a native ad request.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor(private val videoOptions: VideoOptions?) {
	class Builder {
		private var videoOptions: VideoOptions? = null

		fun setVideoOptions(options: VideoOptions) = apply { videoOptions = options }

		fun build() = NativeAdOptions(videoOptions)
	}
}
