/*
 * Broadcast receiver that expires the notification whose id arrives in the extra_clear_id extra;
 * the id defaults to -1 when the extra is missing.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import rj.NotificationExpirer;

public class ClearNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The expiry is deferred to a later pass of the main looper, so it runs on the main thread
        // after onReceive has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int id = intent.getIntExtra("extra_clear_id", -1);
                NotificationExpirer.expire(context, id);
            }
        });
    }
}
