/*
 * Turns one ad descriptor into an observable PendingAd, as an RxJava function applied to the
 * limit-ad-tracking flag. apply stamps the slot position on the ad and its optional secondary ad.
 * It takes ad hints from the feed item, or else from the section, and derives the ad unit, banner
 * sizes and custom targeting from them. It then picks one load path by ad type and item kind. A
 * final flatMap attaches brand-safety keys when the ad has a brand-safety value. Every branch
 * shares one PendingAd and mutates it in place.
 */
package ads

import android.util.Log
import flipboard.gui.board.AdHelper
import flipboard.gui.board.BoardRenderContext
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.AdManager.PendingAd
import flipboard.service.AdManager2
import flipboard.service.FlintApi
import flipboard.service.Section
import flipboard.util.Logger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import rx.Optional
import app.util.subscribeOnIo

internal class AdPreparer(
    private val ad: Ad, private val position: Int,
    private val secondaryAd: Ad?,
    private val item: FeedItem?, private val section: Section?,
    private val width: Int, private val height: Int,
    private val adQueryConfig: AdQueryConfig, private val showInline: Boolean,
    private val overrideTablet: Boolean, private val allowVideo: Boolean,
    private val renderContext: BoardRenderContext?,
    private val prefixes: List<String>,
    private val overrideUnitId: Boolean,
    private val requireMedium: Boolean,
) : Function<Optional<String?>, ObservableSource<out PendingAd>> {

    override fun apply(isLimitAdTrackingEnabled: Optional<String?>): ObservableSource<out PendingAd> {
        val log = AdManager.LOG
        if (log.isEnabled) {
            Log.d(
                if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
                "Ad position: $position, ad type: ${ad.ad_type}, ad item type: ${ad.item?.type} "
            )
        }
        ad.position = position
        secondaryAd?.position = position
        val pendingAd = PendingAd(ad)

        // Item hints take priority; section meta hints are used only when the item is null or has
        // no hints.
        var adhints = item?.adhints
        if (adhints == null) {
            adhints = section?.meta?.adHints
        }

        // Without hints the unit stays null, which rules out the redirect branch below unless the
        // item carries its own dfp_unit_id.
        val unit = if (adhints != null) DfpAdHelper.findDfpAdUnit(adhints) else null
        val sizes = DfpAdHelper.getDfpBannerAdSizes(width, height, adQueryConfig, showInline)
        val customTargetingByGroups = AdHelper.buildAdParams(
            overrideTablet,
            showInline, position,
            allowVideo,
            unit, renderContext, secondaryAd,
            isLimitAdTrackingEnabled.get())

        val canPlayVideo =
            AdManager2.videoAdsFlag.isEnabled() && VideoSourceResolver.isSupported() && allowVideo
        // The secondary ad goes on as a VAST candidate only if it has flcpm and is either not VAST
        // or video can play; for example, a VAST secondary is dropped when videoAdsFlag is off.
        val showVast = secondaryAd?.flcpm != null && (!secondaryAd.isVast() || canPlayVideo)

        val publisherAdViewObservable: Observable<PendingAd> =
            if (ad.ad_type == "standard" && ad.item.isMraidAdx()) {
                DfpAdHelper.loadDfpMraidBanner(pendingAd, section, showInline, prefixes, sizes, customTargetingByGroups)
            } else if (ad.ad_type == "native" && ad.item.isNativeAdx()) {
                DfpAdHelper.loadDfpNativeOrBanner(pendingAd, section, showInline, width, height, prefixes, null, customTargetingByGroups, false, null)
            } else if (ad.ad_type == "native" && ad.item != null &&
                ad.item.isDfpRedirect() && (unit != null || ad.item.dfp_unit_id != null)
            ) {
                // overrideUnitId swaps in the hint unit's id; with no hint unit the item's own
                // dfp_unit_id is kept.
                if (overrideUnitId && unit != null) {
                    pendingAd.ad.item.dfp_unit_id = unit.unit_id
                }
                // Bids are fetched only when a 300x250 size is among the banner sizes, and the
                // time spent waiting for them is added to the ad's loadingTime before the load
                // starts.
                if (requireMedium && sizes.any { it.width == 300 && it.height == 250 }) {
                    val startTime = System.currentTimeMillis()
                    DfpAdHelper.fetchAmazonBids()
                        .subscribeOnIo()
                        .flatMap {
                        ad.loadingTime += System.currentTimeMillis() - startTime
                        DfpAdHelper.loadDfpNativeOrBanner(pendingAd, section, showInline, width, height, prefixes, sizes,
                            it + customTargetingByGroups,
                            adQueryConfig.isVideoEligible(),
                            if (showVast) { secondaryAd } else { null }, overrideUnitId)
                    }
                } else {
                    DfpAdHelper.loadDfpNativeOrBanner(pendingAd, section, showInline, width, height, prefixes, sizes,
                        customTargetingByGroups,
                        adQueryConfig.isVideoEligible(),
                        if (showVast) { secondaryAd } else { null }, overrideUnitId)
                }
            } else if (ad.isValid() && !ad.isThirdPartyNetworkAd()) {
                // Valid ads that are not from a third-party network need no network load, but a
                // VAST one is refused here when this slot does not allow video.
                if (ad.isVast() && !allowVideo) {
                    Observable.error(IllegalArgumentException("Can't place a vast video ad because not enough time has past since last video ad watched time or not in first ad slot"))
                } else {
                    DfpAdHelper.prepareAdHolderItem(pendingAd)
                    Observable.just(pendingAd)
                }
            } else {
                // Any ad that matches no branch fails the stream instead of emitting a half-built
                // PendingAd.
                Observable.error(IllegalArgumentException("Unknown ad type: ${ad.ad_type}"))
            }

        // The brand-safety lookup runs only after the load emits. Its keys are stored on pendingAd
        // before it is re-emitted, and errors from either step reach the subscriber.
        return publisherAdViewObservable.flatMap {
            val brandSafety = ad.brandsafety
            if (!brandSafety.isNullOrBlank()) {
                FlintApi.fetchBrandSafetyKeys(brandSafety)
                    .doOnNext { pendingAd.brandSafetyKeys = it }.map { pendingAd }
            } else {
                return@flatMap Observable.just(it)
            }
        }
    }
}
