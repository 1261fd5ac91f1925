/*
 * Fills a bare frame with a SuggestedUsersFragment for the current user's uid, passing the
 * navigation source from the intent or "recommended_follow".
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import flipboard.app.R
import flipboard.gui.section.SuggestedUsersFragment

/** People the server recommends the user follow. */
class RecommendedFollowActivity : BaseActivity() {
    override fun getScreenName(): String = "recommended_follow"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.FRAGMENT_CONTAINER })
        // Only on first creation: after a configuration change the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val navFrom = intent.getStringExtra("flipboard_nav_from") ?: "recommended_follow"
            supportFragmentManager.beginTransaction()
                .replace(R.id.FRAGMENT_CONTAINER, SuggestedUsersFragment.newInstance(appManager.user.uid, navFrom))
                .commit()
        }
    }
}
