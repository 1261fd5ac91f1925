// Stand-in for the Google Mobile Ads SDK: video options of a native ad request.
package com.google.android.gms.ads

class VideoOptions private constructor(private val customControlsRequested: Boolean) {
	class Builder {
		private var customControlsRequested = false

		fun setCustomControlsRequested(requested: Boolean) = apply { customControlsRequested = requested }

		fun build() = VideoOptions(customControlsRequested)
	}
}
