package com.flipboard.branch

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.flipboard.data.models.BranchProperties

/**
 * The state behind [BranchLaunchActivity]: the attribution client, its analytics, the starter of
 * the app's launch screen (given where it was opened from) and a writer of the app's prefs.
 */
class BranchViewModel(
    private val branch: BranchSdk,
    val analytics: BranchAnalytics,
    private val launchStarter: (String) -> Unit,
    val prefsWriter: (String, String) -> Unit,
) : ViewModel() {

    /**
     * Starts the attribution session for the link that opened [activity]; the link's data goes to
     * the link handler, the launch screen starts (opened from the link's source), then [onLink] is
     * told.
     */
    fun open(activity: Activity, linkHandler: BranchLinkHandler, onLink: (BranchProperties?) -> Unit) {
        branch.setUp(activity) { properties ->
            properties?.let(linkHandler::onDeepLink)
            launchStarter(linkHandler.getSource())
            onLink(properties)
        }
    }
}
