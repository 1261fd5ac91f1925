// Stand-in for the Google Mobile Ads SDK: an Ad Manager ad request with its targeting. The
// builder keeps what it is given; the request is never filled.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(
	private val customTargeting: Map<String, List<String>>,
	private val publisherProvidedId: String?,
	private val neighboringContentUrls: List<String>
) : AdRequest() {

	class Builder {
		private val customTargeting = LinkedHashMap<String, List<String>>()
		private var publisherProvidedId: String? = null
		private var neighboringContentUrls: List<String> = emptyList()

		fun addCustomTargeting(key: String, value: String) = apply { customTargeting[key] = listOf(value) }

		fun addCustomTargeting(key: String, values: List<String>) = apply { customTargeting[key] = ArrayList(values) }

		fun setPublisherProvidedId(id: String) = apply { publisherProvidedId = id }

		fun setNeighboringContentUrls(urls: List<String>) = apply { neighboringContentUrls = ArrayList(urls) }

		fun build() = AdManagerAdRequest(LinkedHashMap(customTargeting), publisherProvidedId, neighboringContentUrls)
	}
}
