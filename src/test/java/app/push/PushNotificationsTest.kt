package app.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import flipboard.app.AppUnderTest
import flipboard.notifications.ClearNotificationReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Push notifications: the device token the host hands the app's messaging service is registered with the
 * API server for the signed-in user; a pushed message delivered to that service is shown as a notification,
 * taken down when it expires, and cleared by the clear receiver.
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
        // The host hands the app's messaging service the token.
        deliver(app, Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
        app.settleUntil { token!! in app.servers.api.store.users[SIGNED_IN_UID]!!.pushTokens }
        assertTrue(token!! in app.servers.api.store.users[SIGNED_IN_UID]!!.pushTokens)

        val context = app.application
        val manager = context.getSystemService(NotificationManager::class.java)
        val expireAt = System.currentTimeMillis() / 1000 + 3600
        deliver(app, message("uid" to "m-1", "title" to "New in Science", "alert" to "Three stories for you", "expireAt" to expireAt.toString()))
        deliver(app, message("uid" to "m-2", "title" to "New in Food", "alert" to "A recipe for you"))
        // The expiry alarm set for the message's expireAt takes it down.
        val alarms = { shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms }
        app.settleUntil { manager.activeNotifications.size == 2 && alarms().any { it.triggerAtTime == expireAt * 1000 } }
        assertEquals(setOf("New in Science", "New in Food"), shownTitles(manager))
        alarms().single { it.triggerAtTime == expireAt * 1000 }.operation!!.send()
        app.settle()
        assertEquals(setOf("New in Food"), shownTitles(manager))

        val left = manager.activeNotifications.single().id
        context.sendBroadcast(Intent(context, ClearNotificationReceiver::class.java).putExtra("extra_clear_id", left))
        app.settle()
        assertEquals(emptySet<String>(), shownTitles(manager))
    }

    /** A pushed message as the host delivers it: its data pairs as the intent's extras. */
    private fun message(vararg data: Pair<String, String>): Intent =
        Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { (key, value) -> putExtra(key, value) } }

    /** Starts the messaging service the manifest declares with [intent], as the host does. */
    private fun deliver(app: AppUnderTest, intent: Intent) {
        val events = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.application.packageName)
        val service = app.application.packageManager.queryIntentServices(events, 0).single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val serviceClass = Class.forName(service.name) as Class<out Service>
        Robolectric.buildService(serviceClass, intent.setClassName(app.application, service.name)).create().startCommand(0, 1)
    }

    private fun shownTitles(manager: NotificationManager): Set<String?> =
        manager.activeNotifications.map { it.notification.extras.getString("android.title") }.toSet()

    private companion object {
        const val SIGNED_IN_UID = "1001"
    }
}
