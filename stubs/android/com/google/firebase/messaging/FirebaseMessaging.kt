// Stand-in for Firebase Cloud Messaging: the registration token is made on the device (a random
// id, kept for the life of the process); no message ever arrives from a server.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
	private var currentToken: String? = null

	val token: Task<String>
		get() = Task(synchronized(this) { currentToken ?: UUID.randomUUID().toString().also { currentToken = it } })

	companion object {
		private val instance = FirebaseMessaging()

		@JvmStatic
		fun getInstance() = instance
	}
}
