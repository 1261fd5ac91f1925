/*
 * Builds and posts the first-launch reminder under one fixed id. Posting again replaces the
 * earlier reminder instead of adding a second one. The channel is (re)created on each call, and
 * the post is skipped when notifications are disabled.
 */
package rj

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.util.PendingIntentUtils
import flipboard.activities.FirstLaunchCategoryPickerActivity
import flipboard.app.R

/**
 * Posts the reminder to finish the first launch; a tap opens the first-launch screen, which
 * reports the open.
 */
class NotificationPoster {
    fun post(context: Context, channelId: String) {
        val manager = NotificationManagerCompat.from(context)
        // Channels exist only from API 26; recreating one with the same id does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The extras tell the opened screen that the reminder opened it. NEW_TASK is needed to
        // start it from outside an activity, and CLEAR_TOP drops screens stacked above an existing
        // instance.
        val open = Intent(context, FirstLaunchCategoryPickerActivity::class.java)
            .putExtra("extra_from_reminder_notification", true)
            .putExtra("flipboard_nav_from", "reminder_notification")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Using the fixed id as the request code with UPDATE_CURRENT makes each post refresh a
        // single pending intent rather than make new ones.
        val contentIntent = PendingIntent.getActivity(
            context, REMINDER_NOTIFICATION_ID, open,
            PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle(context.getString(R.string.first_launch_reminder_title))
            .setContentText(context.getString(R.string.first_launch_reminder_text))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // The notification is built even when notifications are disabled, but it is only posted
        // when they are enabled.
        if (manager.areNotificationsEnabled()) {
            manager.notify(REMINDER_NOTIFICATION_ID, notification)
        }
    }

    /**
     * The same id serves as the notification id and the pending intent's request code.
     */
    companion object {
        /** The reminder's notification id, which cancelling the reminder takes down. */
        const val REMINDER_NOTIFICATION_ID = 4
    }
}
