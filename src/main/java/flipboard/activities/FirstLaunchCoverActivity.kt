package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import flipboard.app.R

/**
 * The cover of the first launch on its own: sign in to an existing account, or go on to pick
 * topics.
 */
class FirstLaunchCoverActivity : BaseActivity() {
    override fun getScreenName(): String = "firstlaunch_cover"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.first_launch_cover_page)
        findViewById<View>(R.id.first_launch_cover_sign_in).setOnClickListener {
            AccountLoginActivity.startLogin(this, "firstlaunch", null, fromFirstLaunch = true) { result ->
                if (result.isSuccessful) finish()
            }
        }
        findViewById<View>(R.id.first_launch_cover_secondary).setOnClickListener {
            // The topics are the picker's second page.
            startActivity(
                Intent(this, FirstLaunchCategoryPickerActivity::class.java)
                    .putExtra("extra_first_launch_start_page", 1)
                    .putExtra("flipboard_nav_from", "firstlaunch_cover")
            )
            finish()
        }
    }
}
