package flipboard.service

import ads.AdQueryConfig
import ads.DfpAdHelper
import flipboard.activities.BaseActivity
import flipboard.gui.FloatingViewCoordinator
import flipboard.gui.board.AdHelper
import flipboard.gui.board.BoardRenderContext
import flipboard.model.Ad
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.SortedMap
import java.util.TreeMap
import java.util.TreeSet

/**
 * The ads of one scrolling feed: asks the ad server for ads as the user scrolls, hands each ad
 * that arrives to [adReadyListener] to be placed, and keeps the pacing (how many items pass
 * between two ads, see [AdManager.getPacingForSection]). Placed ads are the feed's (read through
 * [placedAdsProvider], by adapter position).
 */
class AdManager2(
    private val activity: BaseActivity,
    /** The feed is shown in the briefing app; its ad requests and impressions say so. */
    val isBriefing: Boolean,
    private val queryConfig: AdQueryConfig,
    private val placedAdsProvider: () -> SortedMap<Int, AdManager.PendingAd>,
    private val adReadyListener: (AdManager.PendingAd) -> Unit,
) {
    private var pendingRequest: Disposable? = null
    private var destroyed = false

    /** The adapter position of the last ad placed; -1 before the first. */
    private var lastPlacedAdIndex = -1

    /** Ads placed since the last reset; picks the pacing number (see [AdManager.getPacingForSection]). */
    private var adsPlaced = 0

    private val adsEnabled: Boolean
        get() = FlipboardManager.instance.prefs.getBoolean("pref_key_enable_ads", true)

    /**
     * Asks for the next ad of [section] when none is on its way. The ad is sized for a feed of
     * [widthDp] x [heightDp]; [lastPosition] is the last row seen and [adOffset] the rows the
     * placed ads take. [neighboringUrls] and [brandSafetyKeys] describe the content around the
     * ad for brand safety.
     */
    fun requestAds(
        section: Section,
        sectionId: String,
        widthDp: Int,
        heightDp: Int,
        lastPosition: Int,
        adOffset: Int,
        isLandscape: Boolean,
        floatingViewCoordinator: FloatingViewCoordinator,
        neighboringUrls: () -> List<String>,
        brandSafetyKeys: () -> BoardRenderContext?,
    ) {
        if (destroyed || pendingRequest != null || !adsEnabled || !section.isAdEligible) {
            return
        }
        val hints = section.meta.adHints
        val adUnit = hints?.let { DfpAdHelper.findDfpAdUnit(it) }
        val adParams = AdHelper.buildAdParams(true, brandSafetyKeys() != null, adsPlaced + 1, !isLandscape, adUnit, null)
        val rootTopic = if (section.hasTopic() && !section.isRootTopicHidden()) section.meta.rootTopic else null
        pendingRequest = FlintApi.requestSectionAd(
            sectionId, section.partnerId, neighboringUrls(), lastPosition - adOffset, null, null, null,
            null, rootTopic, null, isBriefing, false, adParams
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { pendingRequest = null }
            .subscribe({ result ->
                for (ad in result.ads.orEmpty()) {
                    if (destroyed) {
                        break
                    }
                    val pendingAd = AdManager.PendingAd(ad, ad.getBestAssetToDisplay(widthDp, heightDp, true))
                    adReadyListener(pendingAd)
                }
            }, { error ->
                AdManager.LOG.info("no ad for %s: %s", sectionId, error.message)
            })
    }

    /** [adHolder] now stands in the feed of [section]. */
    fun onAdPlaced(adHolder: AdManager.PendingAd, section: Section, floatingViewCoordinator: FloatingViewCoordinator) {
        val position = placedAdsProvider().entries.firstOrNull { it.value === adHolder }?.key ?: return
        lastPlacedAdIndex = maxOf(lastPlacedAdIndex, position)
        AdManager.LOG.debug("ad placed at %s in %s", position, section.remoteId)
    }

    /** An ad took a slot of the feed: the next ad comes after the next pacing gap. */
    fun onAdSlotConsumed() {
        adsPlaced++
    }

    /** How many items pass between two ads of the feed [sectionId]. */
    fun getAdPacing(sectionId: String): Int = AdManager.getPacingForSection(sectionId, adsPlaced, true, false)

    fun getLastPlacedAdIndex(): Int = lastPlacedAdIndex

    /** The placed ads in rows [fromPosition] (exclusive) to [toPosition] ([inclusive] or not). */
    fun collectAdsInRange(fromPosition: Int, includeFrom: Boolean, toPosition: Int, inclusive: Boolean): SortedMap<Int, AdManager.PendingAd> {
        val placed = placedAdsProvider()
        val from = if (includeFrom) fromPosition else fromPosition + 1
        val to = if (inclusive) toPosition + 1 else toPosition
        return if (from < to) TreeMap(placed.subMap(from, to)) else TreeMap()
    }

    /** Rows after [position] holding web view (MRAID) ads, which are dropped when the feed grows there. */
    fun getWebViewAdIndices(position: Int): Set<Int> =
        placedAdsProvider().tailMap(position + 1).filterValues { it.ad.item?.let { item -> item.isMraidAd || item.isMraidAdx } == true }.keys.toCollection(TreeSet())

    /**
     * Forgets the ads after [lastPosition] (those not seen yet): their rows are returned to be
     * removed, and the next ad is placed after the last one seen.
     */
    fun resetAds(lastPosition: Int): Set<Int> {
        pendingRequest?.dispose()
        pendingRequest = null
        val unseen = placedAdsProvider().tailMap(lastPosition + 1)
        for (adHolder in unseen.values) {
            recordTrackingEvents(adHolder.ad, adHolder.ad.impression_tracking_urls, AdManager.ImpressionType.UNPLACED)
        }
        lastPlacedAdIndex = placedAdsProvider().headMap(lastPosition + 1).keys.lastOrNull() ?: -1
        return TreeSet(unseen.keys)
    }

    /** Starts over, as for a feed loaded from its first page. */
    fun reset() {
        pendingRequest?.dispose()
        pendingRequest = null
        lastPlacedAdIndex = -1
        adsPlaced = 0
    }

    /** Reports [impressionType] of [ad] to the ad server and its tracking URLs. */
    fun recordTrackingEvents(ad: Ad, trackingUrls: List<String>?, impressionType: AdManager.ImpressionType) {
        AdManager.recordImpression(ad.impressionValue, impressionType, trackingUrls, isBriefing, ad, null)
    }

    /**
     * Reports that [ad] was shown in [view]; the measurement session of the view ([session])
     * records its own impression.
     */
    fun logImpression(ad: Ad, trackingUrls: List<String>?, impressionType: AdManager.ImpressionType, session: Any?, view: android.view.View?) {
        AdManager.recordImpression(ad.impressionValue, impressionType, trackingUrls, isBriefing, ad, view)
    }

    /** The feed is gone: no more requests. */
    fun destroy() {
        destroyed = true
        reset()
    }

    /** A switch of the ad features, kept in the app's prefs; on unless turned off. */
    class Feature(private val key: String) {
        fun isEnabled(): Boolean = FlipboardManager.instance.prefs.getBoolean(key, true)
    }

    /** The kinds of video ads the feed shows. */
    object FEATURES {
        private val vast = Feature("pref_key_enable_vast_ads")
        private val dfpVideo = Feature("pref_key_enable_dfp_video_ads")

        val isVastEnabled: Boolean
            get() = vast.isEnabled()
        val isDfpVideoEnabled: Boolean
            get() = dfpVideo.isEnabled()
    }

    companion object {
        /** Video ads are shown at all. */
        @JvmField
        val videoAdsFlag = Feature("pref_key_enable_video_ads")
    }
}
