/*
 * Routes to another screen and shows nothing itself. The `page_type` extra picks the target. A
 * value of 1 opens the connected-accounts page through `GenericFragmentActivity`; any other value,
 * including a missing extra (0), opens `ProfileActivity`. The shim then finishes at once.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import res.StringRes

class BriefingProfileShim: Activity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val i = if (intent.getIntExtra("page_type", 0) == 1) {
            val title = resources.getString(StringRes.connected_accounts)
            GenericFragmentActivity.createIntent(this, title, 2, "briefing")
        } else {
            Intent(this, ProfileActivity::class.java)
        }
        startActivity(i)
        finish()
    }
}
