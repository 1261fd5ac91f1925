package app.feed.items

import android.view.View
import verification.UsageTracker
import flipboard.activities.BaseActivity
import flipboard.model.Ad
import flipboard.service.AdManager
import flipboard.service.AdManager2

/**
 * Default listener for ads shown in the feed.
 */
class AdItemListener(private val activity: BaseActivity, private val adManager: AdManager2):
        AdEvents.AdEventListener {
    /**
     * Set only in onAdViewed. onVerificationSessionBegun reads it, so that call must come after a view
     * event or it throws.
     */
    private lateinit var adView: View
    private var verificationSession: UsageTracker? = null

    override fun onAdClicked(ad: Ad) {
        // The linked item, if any, provides the url and tracking values.
        val adItem = ad.item.refersTo ?: ad.item
        AdManager.openAdLink(activity, null, adItem.flintAd, adItem.sourceURL)
        AdManager.logAdClick(adItem.clickValue, adItem.clickTrackingUrls, adItem.flintAd, adManager.isBriefing)
    }

    override fun onAdViewed(ad: Ad, adView: View) {
        this.adView = adView
        val vendorScripts = ad.vendor_verification_scripts
        // Only ads with vendor scripts that are not DFP native, not the facebook subtype and not
        // yet logged get a session. Any other case replaces an earlier session with null.
        verificationSession = if (vendorScripts != null && ad.item.dfpUnifiedNativeAd == null &&
                ad.sub_type != "facebook" && !ad.impressionLogged) {
            UsageTracker.create(
                    adView,
                    activity,
                    vendorScripts
            )
        } else {
            null
        }
    }

    override fun onVerificationSessionEnded(ad: Ad) {
        // Cleared after finishing so later impression logging never receives a finished session.
        verificationSession?.finish()
        verificationSession = null
    }

    override fun onVerificationSessionBegun(ad: Ad) {
        verificationSession?.recordImpression()
        adManager.logImpression(ad, ad.impression_tracking_urls, AdManager.ImpressionType.IMPRESSION, verificationSession, adView)
    }

}
