/*
 * Connects the app to the Adjust attribution SDK and keeps the attribution tracker token, campaign
 * and ad group in global shared preferences. initialize must run once with the Application: it
 * builds a production config, attaches the deep link and attribution listeners before
 * Adjust.onCreate, adds the user uid as a session callback parameter, and registers lifecycle
 * callbacks that forward resume and pause to Adjust. Each deep link Adjust delivers goes through
 * handleDeeplink. That method tags the link with the stored token, logs it as a usage event, and
 * copies its query parameters into FirstLaunchService.
 */
package ads

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import app.util.stringPref
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.toolbox.usage.UsageEvent
import login.FirstLaunchService

object AdjustTracker {
    /**
     * Filled by onAttributionChanged or lazily by handleDeeplink; while it is null, deep links go
     * untagged unless the live attribution has a token.
     */
    var token by GlobalPrefs.getGlobalSharedPrefs().stringPref("adjust_token")
    var adCampaign by GlobalPrefs.getGlobalSharedPrefs().stringPref("adjust_ad_campaign")
    var adGroup by GlobalPrefs.getGlobalSharedPrefs().stringPref("adjust_ad_group")

    @JvmStatic
    fun initialize(application: Application, appToken: String) {
        val config = AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
        // handleDeeplink returns its first argument, so this listener always returns false. In the
        // Adjust SDK that means Adjust does not open the link itself, and only the logging and
        // state updates below take effect.
        config.setOnDeeplinkResponseListener { deeplink ->
            return@setOnDeeplinkResponseListener handleDeeplink(false, deeplink)
        }

        // Each attribution change overwrites all three stored values with the new attribution's
        // fields.
        config.setOnAttributionChangedListener { onAttributionChanged(it) }
        Adjust.onCreate(config)
        // Session callback parameters must be added after onCreate, and the uid then rides along
        // with every Adjust session callback.
        addUidParameter(FlipboardManager.instance.user.uid)

        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    /**
     * Appends adjust_t to the link when a token is known, submits an enter usage event, and stores
     * nav data for the first launch flow. It returns deepLinkResolved unchanged.
     */
    private fun handleDeeplink(deepLinkResolved: Boolean, deepLink: Uri): Boolean {
        val uri: Uri
        if (token != null) {
            uri = deepLink.buildUpon().appendQueryParameter("adjust_t", token).build()
        } else {
            // If no token is stored, the current attribution is read and its token is saved for
            // later links.
            val adjustAttribution = Adjust.getAttribution()
            if (adjustAttribution.trackerToken != null) {
                token = adjustAttribution.trackerToken
                uri = deepLink.buildUpon().appendQueryParameter("adjust_t", token).build()  // add query parameter
            } else uri = deepLink
        }

        // The parameters are read after adjust_t is appended, which does not change them since
        // they use other keys.
        val from = uri.getQueryParameter("from")
        val sectionId = uri.getQueryParameter("section_id")
        val referUrl = uri.getQueryParameter("refer_url")

        val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.adjust_deep_link)
            .set(UsageEvent.CommonEventData.url, uri.toString())
            .set(UsageEvent.CommonEventData.method, if (!UserStatus.isExistingUser()) UsageEvent.MethodEventData.new_user else UsageEvent.MethodEventData.existing_user)
        // Optional fields are set only when the link carries them, so absent ones stay off the
        // event.
        if (from != null) {
            usageEvent.set(UsageEvent.CommonEventData.nav_from, from)
        }
        if (sectionId != null) {
            usageEvent.set(UsageEvent.CommonEventData.section_id, sectionId)
        }
        if (referUrl != null) {
            usageEvent.set(UsageEvent.CommonEventData.refer_url, referUrl)
        }
        usageEvent.submit()
        // These are overwritten on every deep link, including with null when a parameter is
        // missing.
        FirstLaunchService.navFrom = from
        // Worked cases: section_id=x gives x; no section_id with from=home gives
        // flipboard/coverstories; otherwise null.
        FirstLaunchService.sectionId = if (sectionId != null) sectionId else if (from == "home") "flipboard/coverstories" else sectionId
        FirstLaunchService.pageUrl = uri.toString()
        FirstLaunchService.referUrl = referUrl

        val promotionId = uri.getQueryParameter("promotion_id")
        // The promotion id is kept only for links with from=promotion and a promotion_id. It goes
        // to the no-backup preferences.
        if (from == "promotion" && promotionId != null) {
            GlobalPrefs.getGlobalNoBackupSharedPrefs().edit().putString("install_promotion_id", promotionId).apply()
        }
        return deepLinkResolved
    }

    private fun onAttributionChanged(adjustAttribution: AdjustAttribution) {
        token = adjustAttribution.trackerToken
        adCampaign = adjustAttribution.campaign
        adGroup = adjustAttribution.adgroup
    }

    fun addUniqueIdParameter(udid: String) {
        Adjust.addSessionCallbackParameter("unique_id", udid)
    }

    fun addUidParameter(uid: String) {
        Adjust.addSessionCallbackParameter("uid", uid)
    }

    /**
     * Only pause and resume matter to Adjust session tracking; the other callbacks do nothing.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    }
}
