package app.settings

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import androidx.core.content.ContextCompat
import flipboard.activities.LaunchActivity
import ads.setUpperTitle
import app.util.PendingIntentUtils
import resources.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Utility object for restarting the app
 */
object AppRestarter {
    /**
     * Restarts the app using AlarmManager
     */
    fun restartApp(context: Context) {
        val intent = Intent(context, LaunchActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // FLAG_CANCEL_CURRENT replaces a restart intent left pending by an earlier call.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_CANCEL_CURRENT, false))
        val alarm: AlarmManager? = ContextCompat.getSystemService(context, AlarmManager::class.java)

        // The alarm fires 100 ms from now, after the process is killed, and relaunches
        // LaunchActivity in a fresh task. If AlarmManager is unavailable, the app closes without
        // relaunching.
        alarm?.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)

        (context as? Activity)?.moveTaskToBack(true)
        // The process is killed so the relaunch starts a new one.
        Process.killProcess(Process.myPid())
    }

    /**
     * Shows a dialog prompting the user to restart the app
     * @param context The context for the dialog
     * @param title The title of the dialog
     * @param message Optional message; the default restart text is shown when it is null
     */
    fun showRestartDialog(context: Context, title: String, message: String? = null) {
        // A null message falls back to the default restart text, and the negative button only
        // dismisses the dialog.
        MaterialAlertDialogBuilder(context)
            .setUpperTitle(title)
            .setMessage(message ?: context.getString(StringRes.restart_dialog_text))
            .setPositiveButton("Close App") { di, i -> closeAppOnClick(context, di, i) }
            .setNegativeButton(StringRes.restart_dialog_dismiss, null)
            .show()
    }

    /**
     * Click handler for the "Close App" button in the dialog
     */
    private fun closeAppOnClick(context: Context, di: DialogInterface?, i: Int) {
        restartApp(context)
    }
}
