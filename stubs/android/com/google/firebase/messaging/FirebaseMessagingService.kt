// Stand-in for Firebase Cloud Messaging's service base class: the host starts the app's subclass
// with an intent, a pushed message (its data as the extras) or a new registration token, which is
// handed to the subclass on a worker thread, as the real service does. No message comes from a server.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import kotlin.concurrent.thread

abstract class FirebaseMessagingService : Service() {
	open fun onNewToken(token: String) {}

	open fun onMessageReceived(message: RemoteMessage) {}

	override fun onBind(intent: Intent?): IBinder? = null

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		thread {
			when (intent?.action) {
				"com.google.android.c2dm.intent.RECEIVE" -> onMessageReceived(RemoteMessage(intent.extras ?: android.os.Bundle()))
				"com.google.firebase.messaging.NEW_TOKEN" -> intent.getStringExtra("token")?.let { onNewToken(it) }
			}
			stopSelf(startId)
		}
		return START_NOT_STICKY
	}
}
