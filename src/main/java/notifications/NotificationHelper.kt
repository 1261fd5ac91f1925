package notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Notifications the app has shown. */
object NotificationHelper {

    /** Takes down the notification [id]; nothing happens for an id that is not shown (or -1). */
    @JvmStatic
    fun cancel(context: Context, id: Int) {
        if (id == -1) return
        NotificationManagerCompat.from(context).cancel(id)
    }
}
