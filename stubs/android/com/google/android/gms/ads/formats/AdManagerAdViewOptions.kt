// Stand-in for the Google Mobile Ads SDK: options for banners loaded through an AdLoader.
package com.google.android.gms.ads.formats

class AdManagerAdViewOptions private constructor() {
	class Builder {
		fun build() = AdManagerAdViewOptions()
	}
}
