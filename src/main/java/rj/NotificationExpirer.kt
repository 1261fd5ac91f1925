package rj

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Takes down a notification of the app whose time is over. */
object NotificationExpirer {
    @JvmStatic
    fun expire(context: Context, id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }
}
