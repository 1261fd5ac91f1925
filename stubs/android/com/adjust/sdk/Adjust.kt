// Stand-in for the Adjust SDK (install attribution and event tracking). It sends nothing and learns
// nothing: calls are taken and dropped, and the attribution stays unknown (all null).
package com.adjust.sdk

import android.content.Context
import android.net.Uri

object Adjust {
	private val unknown = AdjustAttribution(null, null, null)

	@JvmStatic
	fun onCreate(config: AdjustConfig) {}

	@JvmStatic
	fun getAttribution(): AdjustAttribution = unknown

	@JvmStatic
	fun addSessionCallbackParameter(key: String, value: String?) {}

	@JvmStatic
	fun onResume() {}

	@JvmStatic
	fun onPause() {}

	@JvmStatic
	fun trackEvent(event: AdjustEvent) {}

	@JvmStatic
	fun setPushToken(token: String, context: Context) {}

	@JvmStatic
	fun appWillOpenUrl(url: Uri?, context: Context) {}
}
