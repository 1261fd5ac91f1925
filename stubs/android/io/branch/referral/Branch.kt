// Stand-in for the Branch SDK (io.branch.referral), an install-attribution and deep-link service.
// Nothing is sent anywhere: a session starts at once with no referring link (the params say
// "+clicked_branch_link": false, as for an install that came from no link), and a link can't be
// made (the link callback gets an error and no URL).
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

class Branch private constructor() {
    private var latestParams = JSONObject().put(CLICKED_LINK, false)

    /** The referring params of the last session; no link here. */
    fun getLatestReferringParams(): JSONObject = JSONObject(latestParams.toString())

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    fun interface BranchLinkCreateListener {
        fun onLinkCreate(url: String?, error: BranchError?)
    }

    class InitSessionBuilder internal constructor(private val activity: Activity) {
        private var callback: BranchReferralInitListener? = null
        private var data: Uri? = null

        fun withCallback(callback: BranchReferralInitListener): InitSessionBuilder = apply { this.callback = callback }

        fun withData(data: Uri?): InitSessionBuilder = apply { this.data = data }

        /** Starts the session: answers at once with no referring link. */
        fun init() {
            val branch = getAutoInstance(activity)
            branch.latestParams = JSONObject().put(CLICKED_LINK, false)
            callback?.onInitFinished(branch.getLatestReferringParams(), null)
        }
    }

    companion object {
        private const val CLICKED_LINK = "+clicked_branch_link"
        private var instance: Branch? = null

        @JvmStatic
        @Synchronized
        fun getAutoInstance(context: Context): Branch = instance ?: Branch().also { instance = it }

        @JvmStatic
        fun sessionBuilder(activity: Activity): InitSessionBuilder = InitSessionBuilder(activity)
    }
}
