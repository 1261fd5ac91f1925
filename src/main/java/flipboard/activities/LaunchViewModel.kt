package flipboard.activities

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchAnalytics
import com.flipboard.branch.BranchSdk
import com.flipboard.data.models.BranchProperties

/** The state behind [LaunchActivity]: the attribution client, set up before the app routes on. */
class LaunchViewModel(private val branch: BranchSdk, val analytics: BranchAnalytics) : ViewModel() {

    /** Starts the attribution session; [onReady] runs once it has (at once when it is off). */
    fun setUp(activity: Activity, onReady: (BranchProperties?) -> Unit) = branch.setUp(activity, onReady)
}
