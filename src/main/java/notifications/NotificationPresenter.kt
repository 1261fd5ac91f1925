/*
 * Turns one pushed message into a posted notification, all inside show. One integer is derived
 * from the message and reused as the notification id and as the request code of both pending
 * intents. A later message with the same key therefore replaces the earlier notification, its tap
 * target and its expiry alarm. The expiry alarm is scheduled only after posting succeeded.
 */
package notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.util.PendingIntentUtils
import flipboard.app.R
import flipboard.model.NotificationMessage
import flipboard.notifications.NotificationExpirationReceiver

/**
 * Shows a pushed message as a notification of the app. Tapping it opens the message's link in the
 * app (or the app, without a link); a message with an expiry time is taken down at that time.
 */
object NotificationPresenter {

    private const val CHANNEL_ID = "push"

    @JvmStatic
    fun show(context: Context, message: NotificationMessage) {
        val manager = NotificationManagerCompat.from(context)
        // With notifications blocked, nothing is done at all: no channel, no notification and no
        // expiry alarm.
        if (!manager.areNotificationsEnabled()) return
        // Channels exist only from API 26; creating a channel that already exists does not
        // duplicate it, so doing this on every call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The key is the first non-null of uid, link and alert text, so two messages sharing a uid
        // (or, lacking one, a link) collapse into one notification.
        val id = (message.uid ?: message.actionURL ?: message.alert ?: "").hashCode()
        // A message with a link opens it inside this app's package only; without a link the app's
        // launch intent is used, and without either nothing is shown.
        val open = message.actionURL?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(context.packageName) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return
        val contentIntent = PendingIntent.getActivity(
            context, id, open, PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle(message.title)
            .setContentText(message.alert)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.alert))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
        // dateSent is taken as seconds since the epoch and converted to the milliseconds the
        // builder expects; zero or less keeps the default time.
        if (message.dateSent > 0) builder.setWhen(message.dateSent * 1000)
        message.group?.id?.let { builder.setGroup(it) }
        try {
            manager.notify(id, builder.build())
        } catch (e: SecurityException) {
            // If posting is refused, no expiry alarm is set for a notification that was never
            // shown.
            return
        }
        if (message.expireAt > 0) {
            val expire = PendingIntent.getBroadcast(
                context, id,
                Intent(context, NotificationExpirationReceiver::class.java).putExtra("extra_notification_id", id),
                PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
            )
            // RTC reads expireAt as wall-clock seconds; for example 1000 becomes 1000000 ms. The
            // alarm does not wake the device, and the receiver gets the same id to cancel.
            context.getSystemService(AlarmManager::class.java)?.set(AlarmManager.RTC, message.expireAt * 1000, expire)
        }
    }
}
