// Stand-in for Firebase Cloud Messaging's pushed message: the data pairs of a delivered message
// (the extras of the host's intent, without the transport's own "google."/"gcm." keys).
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val extras: Bundle) {
	val data: Map<String, String>
		get() = extras.keySet()
			.filter { !it.startsWith("google.") && !it.startsWith("gcm.") && it != "from" && it != "message_type" && it != "collapse_key" }
			.mapNotNull { key -> extras.getString(key)?.let { key to it } }
			.toMap()
}
