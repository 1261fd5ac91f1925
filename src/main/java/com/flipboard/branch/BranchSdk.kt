package com.flipboard.branch

import android.app.Activity
import android.content.Context
import com.flipboard.data.models.BranchProperties

/** The app's install-attribution and deep-link client. */
interface BranchSdk {
    /** The session has started. */
    val initialized: Boolean

    /** What the link that opened or installed the app carried; null when no link did. */
    fun getLinkData(context: Context): BranchProperties?

    /** Starts the session for [activity]; the listener gets the opening link's data (or null). */
    fun setUp(activity: Activity, branchSetupCompleteListener: (BranchProperties?) -> Unit)

    /** A short link that opens [properties] in the app; null when none can be made. */
    suspend fun createLink(context: Context, properties: BranchProperties): String?
}

/** The factory's name for the same client. */
typealias BranchClient = BranchSdk
