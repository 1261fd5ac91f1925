package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import flipboard.app.R
import flipboard.service.ConfigSettingStore

/**
 * Stand-in for the screen of the app's ad partners (the vendors the user's ad choices apply to),
 * whose lists come from an ad consent service that isn't here: it shows the privacy policy page in
 * their place, titled by the list asked for.
 */
class GenericActivity : BaseActivity() {
    override fun getScreenName(): String = "vendor_settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val primary = intent.getIntExtra(EXTRA_VENDOR_TYPE, 1) == 1
        setTitle(if (primary) R.string.vendor_settings_primary else R.string.vendor_settings_secondary)
        val container = FrameLayout(this).apply { id = R.id.FRAGMENT_CONTAINER }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.FRAGMENT_CONTAINER, FLWebViewFragment.newInstance(ConfigSettingStore.getConfig().privacyPolicyURLString, "vendor_settings"))
                .commit()
        }
    }

    companion object {
        private const val EXTRA_VENDOR_TYPE = "extra_vendor_type"

        /** Opens the ad partners: [vendorType] 1 for the main ones, 0 for the others. */
        @JvmStatic
        fun openVendorSettings(context: Context, vendorType: Int) {
            context.startActivity(Intent(context, GenericActivity::class.java).putExtra(EXTRA_VENDOR_TYPE, vendorType))
        }
    }
}
