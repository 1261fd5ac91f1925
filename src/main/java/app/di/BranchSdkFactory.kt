/*
 * Picks which BranchClient the app uses from a stored boolean flag. When the flag is on, it builds
 * the real client. Otherwise it returns an inert object that reports itself uninitialized and
 * whose methods yield null.
 */
package app.di

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.logging.CrashLogger
import com.flipboard.branch.BranchClient
import com.flipboard.branch.BranchClientImpl
import com.flipboard.data.models.BranchProperties

class BranchSdkFactory {
    /**
     * Reads the flag with a default of false, so a missing preference gives the inert client. Only
     * crashLogger's exception function is passed on, not the logger itself.
     */
    fun createBranchSdk(
        context: Context,
        sharedPrefs: SharedPreferences,
        crashLogger: CrashLogger,
        inviteUrlHandler: (String, BranchProperties) -> Intent
    ): BranchClient =
        if (sharedPrefs.getBoolean(
                "pref_key_config_boolean_enable_branch_sdk",
                false
            )
        ) BranchClientImpl(
            context,
            crashLogger::exception,
            inviteUrlHandler
        ) else object : BranchClient {
            override val initialized: Boolean = false

            override fun getLinkData(context: Context) = null

            // Invokes the listener immediately with null, so callers waiting on setup still
            // continue, just without any properties.
            override fun setUp(
                activity: Activity,
                branchSetupCompleteListener: (BranchProperties?) -> Unit
            ) = branchSetupCompleteListener.invoke(null)

            override suspend fun createLink(
                context: Context,
                properties: BranchProperties
            ) = null
        }
}
