/*
 * Schedules, fires and cancels a reminder notification for users who have no uid set after first
 * launch. scheduleReminder reads the delays from config and sets an alarm that broadcasts back to
 * this receiver with the reminder action. onReceive then either posts the notification and
 * increments a shown-count preference, or cancels the alarm. Every alarm lookup uses request code
 * 270101 on this receiver's class, so scheduling, firing and cancelling all address the same
 * PendingIntent. Scheduling and receiving run on the IO executor under a partial wake lock.
 */
package flipboard.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import rj.NotificationExpirer;
import rj.NotificationPoster;

import app.util.ForegroundTracker;
import app.util.PendingIntentUtils;

public class FirstLaunchReminderReceiver extends BroadcastReceiver {

    /**
     * Each action tracked here goes through submitUsageEvent, so it is logged under category
     * firstlaunch with type reminder.
     */
    static void trackAction(UsageEvent.EventAction action) {
        submitUsageEvent(action);
    }

    public static void cancelReminder(Context context) {
        // This intent carries no extra, but PendingIntent matching ignores extras, so it still
        // matches the alarm set with request code 270101 in scheduleReminder.
        Intent alarmIntent = new Intent(FlipboardManager.getInstance().getContext(), FirstLaunchReminderReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardManager.getInstance().getContext(), 270101, alarmIntent, PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT, false));
        AlarmManager manager = (AlarmManager) FlipboardManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        NotificationExpirer.expire(context, 4);
    }

    public static void onNotificationClicked() {
        FlipboardManager.getInstance().setSource("reminder_notification");
        // The click event is submitted off the calling thread through runOnIo; the source is set
        // first, on the caller's thread.
        FlipboardManager.getInstance().runOnIo(new Runnable() {
            @Override
            public void run() {
                trackAction(UsageEvent.EventAction.click_notification);
            }
        });
    }

    public static void scheduleReminder(Context context) {
        runWithWakeLock(context, new Runnable() {
            @Override
            public void run() {
                ConfigSetting configSetting = FlipboardManager.getInstance().fetchConfig();
                // The config delays are treated as seconds. Multiplying by 1000L keeps the product
                // in long range: for example, 86400 becomes 86,400,000 ms.
                long firstRunDelayMs = configSetting.getFirstRunNotificationInitialDelay() * 1000L;
                long repeatRunDelayMs = configSetting.getFirstRunNotificationRepeatDelay() * 1000L;

                Intent alarmIntent = new Intent(FlipboardManager.getInstance().getContext(), FirstLaunchReminderReceiver.class);
                alarmIntent.putExtra("extra_alarm_action", "action_alarm_reminder");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardManager.getInstance().getContext(), 270101, alarmIntent, PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT, false));
                AlarmManager manager = (AlarmManager) FlipboardManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
                // A positive repeat delay makes the alarm repeat inexactly after its first firing;
                // zero or negative gives a single alarm. ELAPSED_REALTIME counts time since boot,
                // including sleep, and does not wake the device.
                if (repeatRunDelayMs > 0) {
                    manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + firstRunDelayMs, repeatRunDelayMs, pendingIntent);
                } else {
                    manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + firstRunDelayMs, pendingIntent);
                }
                trackAction(UsageEvent.EventAction.schedule_notification);
            }
        });
    }

    private static void runWithWakeLock(Context context, final Runnable task) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running until the IO task finishes. It is acquired
        // on the caller's thread before the hand-off and released in finally, so a task that
        // throws still releases it.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wakeLock.acquire();
        Runnable wrapped = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    wakeLock.release();
                }
            }
        };
        FlipboardManager.getInstance().runOnIo(wrapped);
    }

    private static void submitUsageEvent(UsageEvent.EventAction action) {
        UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "reminder")
                .submit();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        runWithWakeLock(context, new Runnable() {
            @Override
            public void run() {
                // Broadcasts without the extra_alarm_action extra are ignored.
                String alarmAction = intent.getStringExtra("extra_alarm_action");
                if (alarmAction == null) {
                    return;
                }
                ConfigSetting configSetting = FlipboardManager.getInstance().fetchConfig();

                boolean compatibleVersion = ForegroundTracker.INSTANCE.isActive();
                boolean loggedIn = FlipboardManager.getInstance().getUser().isUidSet();

                if (alarmAction.equals("action_alarm_reminder")) {
                    // This is the number of reminders already posted. With a configured maximum of
                    // 3, counts 0, 1 and 2 post a reminder, and a count of 3 stops.
                    int remindersShown = FlipboardManager.getInstance().getPrefs().getInt("pref_times_first_launch_reminder_shown", 0);
                    boolean shouldShowReminder = remindersShown < configSetting.getFirstRunNotificationMaxTimes();
                    // Reminding stops once the limit is reached, a uid is set, or
                    // ForegroundTracker reports the app active. The received intent matches the
                    // scheduled PendingIntent, so the alarm itself is cancelled.
                    if (!shouldShowReminder || loggedIn || compatibleVersion) {
                        // Cancel the current scheduled reminder
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardManager.getInstance().getContext(), 270101, intent, PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT, false));
                        AlarmManager manager = (AlarmManager) FlipboardManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
                        manager.cancel(pendingIntent);
                        return;
                    }
                    trackAction(UsageEvent.EventAction.trigger_notification);
                    NotificationPoster notificationPoster = new NotificationPoster();
                    notificationPoster.post(context, "general_flipboard");
                    // The count is incremented only after the notification is posted; apply()
                    // writes the preference asynchronously.
                    FlipboardManager.getInstance().getPrefs().edit().putInt("pref_times_first_launch_reminder_shown", remindersShown + 1).apply();
                }
            }
        });
    }
}
