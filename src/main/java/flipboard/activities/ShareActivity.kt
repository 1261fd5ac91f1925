package flipboard.activities

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import flip.create.dialog.CreateFlipDialog

/**
 * Flips a shared link (the text of a share, from another app or from the app itself) into one of
 * the user's magazines, in the flip composer. The screen closes with the composer.
 */
class ShareActivity : BaseActivity() {
    override fun getScreenName(): String = "share"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (link.isNullOrBlank()) {
            finish()
            return
        }
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f.tag == COMPOSER_TAG && !isChangingConfigurations) finish()
            }
        }, false)
        if (savedInstanceState == null) {
            CreateFlipDialog.newInstance(link, null, "flipboard", fromSectionId = intent.getStringExtra("extra_section_id"))
                .show(supportFragmentManager, COMPOSER_TAG)
        }
    }

    private companion object {
        const val COMPOSER_TAG = "share_flip"
    }
}
