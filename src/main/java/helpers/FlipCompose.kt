package helpers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import flip.create.dialog.CreateFlipDialog
import flipboard.activities.BaseActivity
import flipboard.service.Section

/**
 * Opens the flip composer with [section] (a magazine the user can add to) selected. When the
 * composer closes, [onResult] gets [requestCode] and RESULT_OK, so the caller can reload what the
 * new flip may have changed.
 */
fun launchFlipCompose(
    activity: BaseActivity,
    section: Section,
    requestCode: Int,
    onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit
) {
    val dialog = CreateFlipDialog.newInstanceForTarget(null, section.remoteId, null)
    val fragmentManager = activity.supportFragmentManager
    fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f === dialog) {
                fm.unregisterFragmentLifecycleCallbacks(this)
                onResult(requestCode, Activity.RESULT_OK, null)
            }
        }
    }, false)
    dialog.show(fragmentManager, "flip_compose")
}
