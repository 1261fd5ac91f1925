package helpers

import android.app.Activity
import android.content.Intent
import flipboard.activities.UpdateAccountActivity

/** Sends the user to fix what a prompt reported missing on their account (their e-mail address). */
object ReportHelper {

    /** Opens the account settings, from [navFrom]. */
    @JvmStatic
    fun report(activity: Activity, navFrom: String) {
        activity.startActivity(Intent(activity, UpdateAccountActivity::class.java).putExtra("flipboard_nav_from", navFrom))
    }
}
