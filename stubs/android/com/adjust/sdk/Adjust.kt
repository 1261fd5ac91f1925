// Stand-in for the Adjust SDK. It keeps everything in memory and sends nothing: the config, the
// session callback parameters, the tracked events, the push token, whether the app is in the
// foreground, and the attribution. The attribution is unknown (all null) until the app opens a link carrying an Adjust
// reftag (appWillOpenUrl): that reftag becomes the tracker token and the attribution listener is
// told.
package com.adjust.sdk

import android.content.Context
import android.net.Uri

object Adjust {
	private var config: AdjustConfig? = null
	private var attribution = AdjustAttribution(null, null, null)
	private val sessionCallbackParameters = LinkedHashMap<String, String?>()
	private val trackedEvents = ArrayList<String>()
	private var resumed = false
	private var pushToken: String? = null

	@JvmStatic
	@Synchronized
	fun onCreate(config: AdjustConfig) {
		this.config = config
	}

	@JvmStatic
	@Synchronized
	fun getAttribution(): AdjustAttribution = attribution

	@JvmStatic
	@Synchronized
	fun addSessionCallbackParameter(key: String, value: String?) {
		sessionCallbackParameters[key] = value
	}

	@JvmStatic
	@Synchronized
	fun onResume() {
		resumed = true
	}

	@JvmStatic
	@Synchronized
	fun onPause() {
		resumed = false
	}

	@JvmStatic
	@Synchronized
	fun trackEvent(event: AdjustEvent) {
		trackedEvents.add(event.eventToken)
	}

	@JvmStatic
	@Synchronized
	fun setPushToken(token: String, context: Context) {
		pushToken = token
	}

	@JvmStatic
	fun appWillOpenUrl(url: Uri?, context: Context) {
		val reftag = url?.getQueryParameter("adjust_reftag") ?: return
		val listener: OnAttributionChangedListener?
		val changed: AdjustAttribution
		synchronized(this) {
			if (reftag == attribution.trackerToken) return
			changed = AdjustAttribution(reftag, null, null)
			attribution = changed
			listener = config?.attributionChangedListener
		}
		listener?.onAttributionChanged(changed)
	}
}
