package app.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import flipboard.app.AppUnderTest
import flipboard.notifications.ClearNotificationReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Push notifications: the device token the messaging service hands the app is registered with the
 * API server for the signed-in user; a pushed message is shown as a notification, taken down when it expires, and cleared by
 * the clear receiver.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushNotificationsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `the token is registered and a pushed message is shown, expired and cleared`() {
        val app = AppUnderTest.start(mapOf("uid" to SIGNED_IN_UID, "first_launch_done" to true)).also { app = it }
        app.open(app.launcherIntent())
        app.settle()

        var token: String? = null
        FirebaseMessaging.getInstance().token.addOnCompleteListener { token = it.result }
        app.settle(1)
        // The messaging service hands the app its token.
        PushRegistrar.onNewToken(token!!)
        app.settle()
        assertTrue(token!! in app.servers.api.store.users[SIGNED_IN_UID]!!.pushTokens)

        val context = app.application
        val manager = context.getSystemService(NotificationManager::class.java)
        val expireAt = System.currentTimeMillis() / 1000 + 3600
        PushRegistrar.onMessageReceived(context, mapOf("uid" to "m-1", "title" to "New in Science", "alert" to "Three stories for you", "expireAt" to expireAt.toString()))
        PushRegistrar.onMessageReceived(context, mapOf("uid" to "m-2", "title" to "New in Food", "alert" to "A recipe for you"))
        app.settle()
        assertEquals(setOf("New in Science", "New in Food"), shownTitles(manager))

        // The expiry alarm set for the message's expireAt takes it down.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        alarms.single { it.triggerAtTime == expireAt * 1000 }.operation!!.send()
        app.settle()
        assertEquals(setOf("New in Food"), shownTitles(manager))

        val left = manager.activeNotifications.single().id
        context.sendBroadcast(Intent(context, ClearNotificationReceiver::class.java).putExtra("extra_clear_id", left))
        app.settle()
        assertEquals(emptySet<String>(), shownTitles(manager))
    }

    private fun shownTitles(manager: NotificationManager): Set<String?> =
        manager.activeNotifications.map { it.notification.extras.getString("android.title") }.toSet()

    private companion object {
        const val SIGNED_IN_UID = "1001"
    }
}
