package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rj.NotificationExpirer;

public class NotificationExpirationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("extra_notification_id", -1);
        // A missing extra defaults to -1; other ids (hash codes, so also negative) are expired.
        if (id != -1) {
            NotificationExpirer.expire(context, id);
        }
    }
}
