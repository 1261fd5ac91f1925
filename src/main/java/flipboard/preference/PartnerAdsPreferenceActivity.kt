/*
 * Shows a DeveloperSettingsFragment as its whole content, inside a bare frame; the companion's
 * start opens it.
 */
package flipboard.preference

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.settings.DeveloperSettingsFragment
import flipboard.activities.BaseActivity
import res.R

/**
 * The ad settings for testing partner ads (ad overrides and ad-server options).
 */
class PartnerAdsPreferenceActivity : BaseActivity() {

    override fun getScreenName(): String = "partner_ads_settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fixed id lets the transaction target the frame, and lets a restored fragment find it
        // again.
        val container = FrameLayout(this).apply { id = R.id.fragment_container }
        setContentView(container)
        // Added only on first creation, because after recreation the fragment manager restores the
        // old fragment and adding another would stack a copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(container.id, DeveloperSettingsFragment()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PartnerAdsPreferenceActivity::class.java))
        }
    }
}
