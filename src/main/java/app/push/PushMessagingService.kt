package app.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** The app's messaging service: the device's new tokens and the pushed messages go to [PushRegistrar]. */
class PushMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) = PushRegistrar.onNewToken(token)

    override fun onMessageReceived(message: RemoteMessage) = PushRegistrar.onMessageReceived(applicationContext, message.data)
}
