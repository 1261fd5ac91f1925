/*
 * Builds the key-value targeting map for ad requests, reads ad insertion range and prep counts
 * from preference overrides or remote config, fires video ad trackers, and runs the report-ad
 * flow. Video playback tracking relies on a caller-owned BooleanArray that records which quartiles
 * have fired, so the array must persist across calls for one ad. Reporting runs from an action
 * sheet to a confirm dialog, then to reportAd, then to a server request, and on success can lead
 * to uploadReport with a screenshot and JSON bodies. The object also caches the limit-ad-tracking
 * answer and a failure count, which LimitAdTrackingResolver reads and writes.
 */
package flipboard.gui.board

import android.content.Context
import android.view.View

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import adtracking.VideoAdTracker
import adtracking.VideoTrackingUtil

import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull

import app.experiments.Experiments

import app.util.resolveAttrData as getThemeColor
import extensions.isTrue
import app.util.observeOnMainThread as observeOnMain
import app.util.subscribeOnIo
import app.util.toJsonBody as toJsonRequestBody

import flipboard.activities.BaseActivity
import flipboard.app.flipping.FlippingCapture
import flipboard.consent.ConsentHelper
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.AdReportingBody
import flipboard.model.AdUnit
import flipboard.model.FeedItem
import flipboard.model.vAST
import flipboard.model.Tracking
import flipboard.model.flapresponse.AdReportResponse
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.service.AdManager
import flipboard.service.AdOverrides
import flipboard.service.GlobalPrefs
import flipboard.service.AppConfig
import flipboard.service.ConfigSettingsProvider
import flipboard.service.VideoPrefs
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Logger

import ads.ActionSheet
import ads.ActionSheetItem
import app.util.AndroidUtil
import helpers.DeviceUtil
import ads.DfpAdHelper
import helpers.DialogUtil
import ads.ErrorReporter
import ads.LocationHelper

import json.ItemDebugger

import rx.NoOpObserver

import res.R

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Optional

import io.reactivex.rxjava3.core.Observable

import toast.DebugToast

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import retrofit2.Response
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

object AdHelper {

    @JvmStatic private val log = Logger.create(AdHelper.javaClass.simpleName)
    /**
     * Number of failed Play Services lookups so far; once it reaches 3, LimitAdTrackingResolver
     * stops asking and answers false.
     */
    @JvmStatic private var failureCount = 0
    /**
     * Cached limit-ad-tracking answer; it stays empty until a lookup succeeds and is reset to
     * empty after a failed one.
     */
    @JvmStatic private var limitAdTracking = Optional.empty<Boolean>()

    /**
     * Emits the cached Optional once and resolves it in map, so any Play Services lookup happens
     * on the thread where the caller subscribes, not when the Observable is built.
     */
    fun getLimitAdTrackingObservable(context: Context): Observable<Boolean> {
        return Observable.just<Optional<Boolean>>(limitAdTracking).map(LimitAdTrackingResolver(context))
    }

    /**
     * An override of -1 or lower, or an unset key, falls back to config clamped to at least 1, so
     * a config value of 0 gives 1. Any override of 0 or above is returned unclamped, so "0" gives
     * 0.
     */
    @JvmStatic fun getAdInsertionRangeFlipping(): Int {
        var adInsertionRange = GlobalPrefs.getDefaultPrefs().getString("pref_key_ad_insertion_range_override_flipping", "-1")?.let { Integer.parseInt(it) } ?: -1
        if (adInsertionRange <= -1) {
            adInsertionRange = ConfigSettingsProvider.config.adInsertionRange.coerceAtLeast(1)
        }

        return adInsertionRange
    }

    /**
     * Same rules as getAdInsertionRangeFlipping, but with the NGL preference key and config field.
     */
    @JvmStatic fun getAdInsertionRangeNgl(): Int {
        var adInsertionRange = GlobalPrefs.getDefaultPrefs().getString("pref_key_ad_insertion_range_override_ngl", "-1")?.let { Integer.parseInt(it) } ?: -1
        if (adInsertionRange <= -1) {
            adInsertionRange = ConfigSettingsProvider.config.adInsertionRangeNGL.coerceAtLeast(1)
        }

        return adInsertionRange
    }

    /**
     * Unlike the insertion range, the config fallback is not clamped. An override of 0 or above
     * wins and -1 (the default) defers to config.
     */
    @JvmStatic val adPrep: Int
        get() {
            val adPrep = GlobalPrefs.getDefaultPrefs().getString("pref_key_ad_prep_override_flipping", "-1")?.let { Integer.parseInt(it) } ?: -1
            return if (adPrep > -1) adPrep else ConfigSettingsProvider.config.adPrep
        }

    /**
     * NGL counterpart of adPrep, with the same override rule and no clamping.
     */
    val adPrepNgl: Int
        get() {
            val adPrep = GlobalPrefs.getDefaultPrefs().getString("pref_key_ad_prep_override_ngl", "-1")?.let { Integer.parseInt(it) } ?: -1
            return if (adPrep > -1) adPrep else ConfigSettingsProvider.config.adPrepNGL
        }

    fun isReportButtonEnabled(): Boolean = !ConfigSettingsProvider.config.disableAdReportButton

    /**
     * Starts from a new mutable copy of the ad unit's kvs, or an empty LinkedHashMap, so the
     * unit's own map is not modified. Later keys overwrite same-named kvs. Values are "1"/"0"
     * strings, the Int position, or lists, which encodeMap later joins with commas.
     */
    @JvmStatic fun buildAdParams(isNGL: Boolean, isBrandSafety: Boolean, itemIndex: Int, canPlayVideo: Boolean, adUnit: AdUnit?, context: BoardRenderContext?, firstAd: Ad? = null, limitAdTracking: String? = null): Map<String, Any> {
        val adParams: MutableMap<String, Any> = adUnit?.kvs?.toMutableMap() ?: LinkedHashMap()
        adParams["ngl"] = if (isNGL) "1" else "0"
        if (limitAdTracking != null) {
            adParams["limit_ad_tracking"] = limitAdTracking
        }
        // Stored as an Int, not a string, so it prints as a plain number in the query string.
        adParams["ad_position"] = itemIndex
        // Autoplay counts as ok only when the user setting, device capability and the caller's
        // canPlayVideo are all true.
        val isVideoCellAd = VideoPrefs.isAutoplayEnabled() && DeviceUtil.isAutoplayCapable() && canPlayVideo
        adParams["autoplay_video_ok"] = if (isVideoCellAd) "1" else "0"

        // Header-bidding values come only from firstAd; with no firstAd none of FLCPM,
        // flint_bidder or flint_ad_id is set.
        firstAd?.let {
            it.flcpm?.let { fLCPM ->
                AdManager.LOG.debug("flint header bidding: flcpm $fLCPM ad_type ${it.ad_type} sub_type ${it.sub_type} ")

                // VAST ads only get the FLCPM key-value when autoplay video is ok
                if (!it.isVast() || isVideoCellAd) {
                    // A non-null AdOverrides value replaces the ad's own bid in the FLCPM key.
                    val fLCPMObject = AdOverrides.flcpmOverride
                    adParams["FLCPM"] = fLCPMObject ?: fLCPM
                }
            }
            it.flint_bidder?.let { bidder ->
                adParams["flint_bidder"] = bidder
            }
            it.flint_ad_id?.let { flintAdId ->
                adParams["flint_ad_id"] = flintAdId
            }
        }

        // isBrandSafe returns false whenever isBrandSafety is true. The key therefore appears only
        // for calls passing false that also satisfy the locale, disable flag and version checks.
        val isBrandSafe = isBrandSafe(isBrandSafety)
        if (isBrandSafe) {
            adParams["brand_safety"] = "1"
        }

        // Each list is added only when it is non-empty, so an empty list leaves the key out rather
        // than sending an empty value.
        context?.let {
            if (it.brandSafetyTags.isNotEmpty()) {
                adParams["brand_safety_tags"] = context.brandSafetyTags
            }
            if (it.keywords.isNotEmpty()) {
                adParams["keywords"] = context.keywords
            }
            if (it.adjacentTopics.isNotEmpty()) {
                adParams["adjacent_topics"] = context.adjacentTopics
            }
            if (it.contentUrls.isNotEmpty()) {
                adParams["content_urls"] = context.contentUrls
            }
            it.turl?.let { t ->
                adParams["turl"] = t
            }
            // A null value means the cleanliness is unknown, and the key is omitted instead of
            // being sent as "0".
            it.isFirstAdjacentItemClean?.let { clean ->
                adParams["isFirstAdjacentItemClean"] = if (clean) "1" else "0"
            }
        }

        val flipboardManager = FlipboardManager.instance

        adParams["connection"] = flipboardManager.networkManager.getConnectionType()
        adParams["experiments"] = Experiments.getTestIds()
        // Added only when the status is true; false or unknown leaves the key absent rather than
        // "0".
        if (flipboardManager.getBundleStatus().isTrue()) {
            adParams["bundle_status"] = "1"
        }

        // The promotion id comes from app prefs, not the default prefs that hold the overrides
        // above.
        GlobalPrefs.getAppPrefs().getString("install_promotion_id", null)?.also {
            adParams["promotion"] = it
        }

        ConsentHelper.ccpaConsent?.also {
            adParams["us_privacy"] = it
        }

        // These three flags are always sent, as "1" or "0".
        adParams["has_location"] = if (LocationHelper.lastLocation == null) "0" else "1"
        adParams["has_email"] = if (flipboardManager.user.hasEmail()) "1" else "0"
        adParams["has_verified_email"] = if (flipboardManager.user.hasVerifiedEmail()) "1" else "0"
        return adParams
    }

    /**
     * All four conditions must hold, and the locale must match en-US in both language and country;
     * en-GB gives false. brandSafetyInSection must be false to reach the version check, so that
     * check always runs with isInSection false, comparing against "4.3.10".
     */
    @JvmStatic fun isBrandSafe(brandSafetyInSection: Boolean = false): Boolean {
        val localeIsUs = Locale.getDefault().language == Locale.US.language && Locale.getDefault().country == Locale.US.country
        return (!FlipboardManager.instance.isBrandSafetyDisabled() &&
                !brandSafetyInSection && localeIsUs &&
                isAppVersionAtLeast(AppConfig.get().getAdBrandSafetyMinAppVersion(), brandSafetyInSection))
    }

    @JvmStatic @Synchronized fun firePauseTrackers(trackingUrls: AdMetricValues?, firstAd: Ad?, tracking: List<Tracking>?, isGdprConsentable: Boolean) {
        AdManager.logAdMetricSimple(trackingUrls?.pause, firstAd, true, isGdprConsentable)
        fireTrackingUrls(tracking?.firstOrNull { t -> t.pause != null }?.pause)
    }

    /**
     * Only the AdManager metric is logged; rewind has no VAST tracking URLs to fire here.
     */
    @JvmStatic @Synchronized fun fireRewindTrackers(trackingUrls: AdMetricValues?, firstAd: Ad?, isGdprConsentable: Boolean) {
        AdManager.logAdMetricSimple(trackingUrls?.rewind, firstAd, true, isGdprConsentable)
    }

    /**
     * Passes straight through to firePlaybackTrackers, with isPersistentVideoAd left at its
     * default of false.
     */
    @JvmStatic fun trackPlaybackPosition(
        feedItem: FeedItem?,
        percentPlayed: Int,
        metricValues: AdMetricValues?,
        trackingListener: VideoAdTracker?,
        elapsedVideoTime: Float,
        context: Context?,
        tracking: List<Tracking>?,
        firedQuartileMetrics: BooleanArray,
        isLegalConsentable: Boolean,
        isGdprConsentable: Boolean
    ) {
        firePlaybackTrackers(feedItem, percentPlayed, metricValues, trackingListener, elapsedVideoTime, context, tracking, firedQuartileMetrics, isLegalConsentable, isGdprConsentable)
    }

    /**
     * percentPlayed maps to a quartile index by integer division: 0–24 gives 0, 25–49 gives 1, and
     * so on, with only exactly 100 giving 4. firedQuartileMetrics must therefore hold at least
     * five entries. An out-of-range percentage is reported and the method returns before the array
     * is touched.
     */
    @JvmStatic @Synchronized fun firePlaybackTrackers(
        feedItem: FeedItem? = null,
        percentPlayed: Int,
        metricValues: AdMetricValues?,
        trackingListener: VideoAdTracker? = null,
        elapsedVideoTime: Float = 0.0f,
        context: Context? = null,
        tracking: List<Tracking>?,
        firedQuartileMetrics: BooleanArray,
        isLegalConsentable: Boolean,
        isGdprConsentable: Boolean,
        isPersistentVideoAd: Boolean = false
    ) {
        if (percentPlayed !in 0..100) {
            ErrorReporter.report(IllegalStateException("Position percentage is wrong $percentPlayed"))
            return
        }

        val quartileToStart = percentPlayed / 25

        // Walk back from the current quartile until one that has already been fired
        (quartileToStart downTo 0).takeWhile {
            // takeWhile builds the list before forEach runs. With only quartile 0 fired and
            // percentPlayed 60, the walk is 2, 1 and stops at 0, so quartile 2 fires before
            // quartile 1, in descending order.
            !firedQuartileMetrics[it]
        }.forEach {
            // A null metricValues ends the whole method on the first quartile, before any entry is
            // marked, so a later call can still fire it.
            if (metricValues == null) return
            // Marking before logging means a repeated call for the same position does not fire the
            // quartile twice.
            firedQuartileMetrics[it] = true
            AdManager.logAdMetricNow(metricValues.getImpressionForPosition(it), null, false, isLegalConsentable, isGdprConsentable)

            // With a null tracking list the quartile is still marked and logged, but its VAST
            // URLs, listener callbacks and analytics are skipped. Because the entry is already
            // marked, they are not sent on later calls either.
            if (tracking == null) return@forEach

            when (it) {
                0 -> {
                    fireTrackingUrls(tracking.firstOrNull { t -> t.start != null }?.start)

                    // The volume fraction passed to onStart is 0 when no Context is given.
                    val fraction = if (context != null) VideoTrackingUtil.getVolume(context) else 0.0f

                    // Listener callbacks are posted to the main thread instead of being called on
                    // the current thread.
                    FlipboardManager.instance.postOnMainThread {
                        trackingListener?.onStart(elapsedVideoTime, fraction)
                    }

                    // Impression URLs from the flint ad and from the VAST ad are merged into one
                    // list, so one recordImpression call covers both sources.
                    feedItem?.flintAd?.let { ad ->

                        val urls: MutableList<String> = ArrayList()
                        ad.impression_tracking_urls?.let { urls.addAll(it) }
                        feedItem.vAST?.let { vast ->
                            vast.ad?.let { ad ->
                                ad.impression?.let { urls.addAll(it) }
                            }
                        }
                        AdManager.recordImpression(ad.impressionValue, AdManager.ImpressionType.IMPRESSION, urls, isGdprConsentable, ad, null)

                        FlipboardManager.instance.postOnMainThread {
                            trackingListener?.onImpression()
                        }
                    }
                    if (isPersistentVideoAd) {
                        FlipboardManager.instance.getAnalytics().logEvent("see_persistent_video_ad", null)
                    }
                    FlipboardManager.instance.getAnalytics().logEvent("playback_percent_0", null)
                }
                1 -> {
                    fireTrackingUrls(tracking.firstOrNull { t -> t.firstQuartile != null }?.firstQuartile)

                    FlipboardManager.instance.postOnMainThread {
                        trackingListener?.onFirstQuartile()
                    }

                    FlipboardManager.instance.getAnalytics().logEvent("playback_percent_25", null)
                }
                2 -> {
                    fireTrackingUrls(tracking.firstOrNull { t -> t.midpoint != null }?.midpoint)

                    FlipboardManager.instance.postOnMainThread {
                        trackingListener?.onMidpoint()
                    }

                    FlipboardManager.instance.getAnalytics().logEvent("playback_percent_50", null)
                }
                3 -> {
                    fireTrackingUrls(tracking.firstOrNull { t -> t.thirdQuartile != null }?.thirdQuartile)

                    FlipboardManager.instance.postOnMainThread {
                        trackingListener?.onThirdQuartile()
                    }

                    FlipboardManager.instance.getAnalytics().logEvent("playback_percent_75", null)
                }
                4 -> {
                    fireTrackingUrls(tracking.firstOrNull { t -> t.complete != null }?.complete)

                    FlipboardManager.instance.postOnMainThread {
                        trackingListener?.onComplete()
                    }

                    FlipboardManager.instance.getAnalytics().logEvent("playback_percent_100", null)
                    if (isPersistentVideoAd) {
                        FlipboardManager.instance.getAnalytics().logEvent("persistent_video_ad_completed", null)
                    }
                }
            }
        }
    }

    /**
     * Unlike the playback callbacks, onFullscreen is called directly on the calling thread rather
     * than posted to the main thread.
     */
    @Synchronized fun fireFullscreenTrackers(trackingUrls: AdMetricValues?, firstAd: Ad?, trackingListener: VideoAdTracker? = null, tracking: List<Tracking>? = null, isGdprConsentable: Boolean) {
        AdManager.logAdMetricSimple(trackingUrls?.tap_to_expand, firstAd, true, isGdprConsentable)
        trackingListener?.onFullscreen()
        fireTrackingUrls(tracking?.firstOrNull { t -> t.fullscreen != null }?.fullscreen)
    }

    /**
     * A null list is ignored, so callers can pass the result of firstOrNull without checking it.
     */
    private fun fireTrackingUrls(trackingUrls: List<String>?) {
        trackingUrls?.also {
            AdManager.fireTrackingUrls(it)
        }
    }

    /**
     * The exit event is prepared before the sheet opens and submitted on dismiss, with success set
     * to 1 only if a report was confirmed. The enter event is built after show() and submitted
     * straight away. All five items share one ReportDialogHandler, so typeSelected reflects
     * whichever reason was confirmed.
     */
    fun showReportDialog(activity: BaseActivity, section: Section?, ad: FeedItem, contentView: View) {
        val exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general)
        exitEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.report_ad)
        ad.adHolder?.ad?.also {
            if (it.queryId != null) exitEvent.set(UsageEvent.CommonEventData.item_id, it.queryId)
        }

        ActionSheet.create(activity).apply {
            val reportDialogHandler = ReportDialogHandler(activity, this, section, ad, contentView, exitEvent)
            this.setTitle(R.string.report_ad_title)
            this.addItem(
                selection = R.string.report_ad_deceptive,
                isChecked = false,
                callback = DeceptiveSelectionHandler(reportDialogHandler)
            )
            this.addItem(
                selection = R.string.report_ad_broken,
                isChecked = false,
                callback = BrokenSelectionHandler(reportDialogHandler)
            )
            this.addItem(
                selection = R.string.report_ad_irrelevant,
                isChecked = false,
                callback = IrrelevantSelectionHandler(reportDialogHandler)
            )
            this.addItem(
                selection = R.string.report_ad_inappropriate,
                isChecked = false,
                callback = InappropriateSelectionHandler(reportDialogHandler)
            )
            this.addItem(
                selection = R.string.report_ad_fake,
                isChecked = false,
                callback = FakeSelectionHandler(reportDialogHandler)
            )
            // Dismissal happens both on cancel and after a report, so this listener is where the
            // exit event is always sent; it reads typeSelected at that moment.
            this.setOnDismissListener {
                exitEvent.set(UsageEvent.CommonEventData.success, if (reportDialogHandler.typeSelected) 1 else 0)
                exitEvent.submit()
            }
            this.show()
        }

        val enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
        enterEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.report_ad)
        ad.adHolder?.ad?.also {
            if (it.queryId != null) enterEvent.set(UsageEvent.CommonEventData.item_id, it.queryId)
        }
        enterEvent.submit()
    }

    /**
     * Each of these five handlers ignores the tapped item and passes its own fixed reason to the
     * shared ReportDialogHandler, which opens the confirm dialog.
     */
    private class DeceptiveSelectionHandler(private val handler: (AdReportReason) -> Unit) : (ActionSheetItem) -> Unit {
        fun onSelect(it: ActionSheetItem) = handler(AdReportReason.deceptive)
        override fun invoke(p1: ActionSheetItem) = onSelect(p1)
    }

    private class BrokenSelectionHandler(private val handler: (AdReportReason) -> Unit) : (ActionSheetItem) -> Unit {
        fun onSelect(it: ActionSheetItem) = handler(AdReportReason.broken)
        override fun invoke(p1: ActionSheetItem) = onSelect(p1)
    }

    private class IrrelevantSelectionHandler(private val handler: (AdReportReason) -> Unit) : (ActionSheetItem) -> Unit {
        fun onSelect(it: ActionSheetItem) = handler(AdReportReason.irrelevant)
        override fun invoke(p1: ActionSheetItem) = onSelect(p1)
    }

    private class InappropriateSelectionHandler(private val handler: (AdReportReason) -> Unit) : (ActionSheetItem) -> Unit {
        fun onSelect(it: ActionSheetItem) = handler(AdReportReason.inappropriate)
        override fun invoke(p1: ActionSheetItem) = onSelect(p1)
    }

    private class FakeSelectionHandler(private val handler: (AdReportReason) -> Unit) : (ActionSheetItem) -> Unit {
        fun onSelect(it: ActionSheetItem) = handler(AdReportReason.fake)
        override fun invoke(p1: ActionSheetItem) = onSelect(p1)
    }

    /**
     * Called with a reason, it opens a confirm dialog over the action sheet. Cancel dismisses the
     * action sheet itself. Report sends the report, records the reason as the exit event's method,
     * and then dismisses the sheet.
     */
    private class ReportDialogHandler(
        private val activity: BaseActivity,
        private val dialog: ActionSheet,
        private val section: Section?,
        private val ad: FeedItem,
        private val contentView: View,
        private val exitEvent: UsageEvent
    ) : (AdReportReason) -> Unit {
        // Set once the user confirms a report; read when the dialog is dismissed
        var typeSelected = false

        /**
         * dialog.apply makes this the ActionSheet inside the button lambdas, so both click
         * handlers receive the sheet to dismiss.
         */
        fun showReasonDialog(it: AdReportReason) = dialog.apply {
            DialogUtil.withTitle(MaterialAlertDialogBuilder(activity), R.string.report_ad_confirm_title)
                .setNegativeButton(R.string.cancel_button) { _, _ -> onCancelClick(this) }
                .setPositiveButton(R.string.report_button) { _, _ -> onReportClick(activity, section, ad, it, contentView, exitEvent, this) }
                .show()
        }

        private fun onCancelClick(it: ActionSheet) = it.dismiss()

        /**
         * typeSelected is set before dismiss() because dismissing triggers the listener that reads
         * it; in the reverse order the exit event would report success 0.
         */
        private fun onReportClick(activity: BaseActivity, section: Section?, ad: FeedItem, it: AdReportReason, contentView: View, exitEvent: UsageEvent, dialog: ActionSheet) {
            reportAd(activity, section, ad, it, contentView)
            exitEvent.set(UsageEvent.CommonEventData.method, it.name)
            typeSelected = true
            dialog.dismiss()
        }

        override fun invoke(p1: AdReportReason) {
            showReasonDialog(p1)
        }
    }

    /**
     * With an empty cache and fewer than 3 failures it queries Play Services. On success it caches
     * the answer and returns it; on failure it increments failureCount and returns false. A cached
     * value is returned as is. For example, after three failed calls a fourth returns false
     * without querying.
     */
    private class LimitAdTrackingResolver(private val context: Context) : Function<Optional<Boolean>, Boolean> {
        override fun apply(it: Optional<Boolean>): Boolean {
            return if (!it.isPresent && failureCount < 3) {
                try {
                    limitAdTracking = Optional.of<Boolean>(AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled)
                } catch (e: Exception) {
                    failureCount = failureCount + 1

                    Logger.main.debug("Play Services not available")
                    limitAdTracking = Optional.empty<Boolean>()
                    return false
                }
                limitAdTracking.get()
            } else {
                // Short cut - no exception if we've tried too many times
                it.orElse(false)
            }
        }
    }

    /**
     * Creative fields (title, text, image) come from refersTo when present, while tracking,
     * advertiser and flint fields come from the item itself. The snackbar is shown right away,
     * whether or not the request is sent, and before any response arrives.
     */
    private fun reportAd(activity: BaseActivity, section: Section?, item: FeedItem, reason: AdReportReason, view: View) {
        val dfpAd = item.refersTo ?: item
        val dfpAdUnit = section?.getMeta()?.adHints?.let { DfpAdHelper.findDfpAdUnit(it) }
        val dfpUnitId = dfpAdUnit?.unit_id
        val headline = dfpAd.strippedTitle
        // The description falls back in order: excerpt text, then subtitle, then caption.
        val description = when {
            dfpAd.strippedExcerptText != null -> dfpAd.strippedExcerptText
            dfpAd.subtitle != null -> dfpAd.subtitle
            else -> dfpAd.caption
        }
        val advertiserName = item.dfpUnifiedNativeAd?.advertiser ?: item.advertiserName
        val adMediationAdapterClassName = item.adHolder?.ad?.getMediationAdapterClassName() ?: item.dfpUnifiedNativeAd?.responseInfo?.mediationAdapterClassName
        val imageId = dfpAd.image?.image ?: dfpAd.availableImage?.image
        val clickTrackingUrl = item.clickValue
        val impressionTrackingUrl = item.impressionValue
        val flintAdId = item.flintAd?.flint_ad_id
        val orderId = item.flintAd?.orderId

        val reportingBody = AdReportingBody(
            headline, description, advertiserName,
            adMediationAdapterClassName, imageId, clickTrackingUrl, impressionTrackingUrl,
            flintAdId, orderId, dfpUnitId)

        val queryId = item.adHolder?.ad?.queryId?.toString()
        val sectionId = section?.getRemoteId()
        // This is false only when config disables attachment upload in a non-debug build; debug
        // builds always get true, and so does any build when the flag is off.
        val isDevEnabled = !(ConfigSettingsProvider.config.disableAdReportAttachmentUpload && !FlipboardManager.instance.isDebugBuild())

        // Both ids are required for the request; if either is missing, the error is reported and
        // nothing is sent.
        if (queryId != null && sectionId != null) {
            // The request runs on the IO scheduler and results arrive on the main thread. Success
            // leads to ReportResponseConsumer and errors to ReportErrorConsumer, while
            // NoOpObserver only starts the subscription.
            FlipboardManager.instance.flapClient.client
                .reportAd(queryId, sectionId, reason.name, isDevEnabled, reportingBody.wrapper)
                .subscribeOnIo()
                .observeOnMain()
                .doOnNext(ReportResponseConsumer(reportingBody, isDevEnabled, view, item, reason))
                .doOnError(ReportErrorConsumer)
                .subscribe(NoOpObserver())
        } else ErrorReporter.report(RuntimeException("No queryId To report ad with"))
        AndroidUtil.showSnackbar(view, activity, R.string.report_ad_thanks, null)
    }

    /** What a section opened from [ad] keeps about the ad that led to it: the ad's type. */
    @JvmStatic
    fun adInfo(ad: Ad): String? = ad.ad_type

    /**
     * Returns true when versionParam parses to a version no higher than the fixed one, "3.4.3" in
     * a section or "4.3.10" otherwise, both compared through parseVersion. A null versionParam
     * gives false.
     */
    fun isAppVersionAtLeast(versionParam: String?, isInSection: Boolean): Boolean {
        versionParam?.also {
            return FlipboardManager.instance.parseVersion(it) <= FlipboardManager.instance.parseVersion(if (isInSection) "3.4.3" else "4.3.10")
        }

        return false
    }

    private class ReportResponseConsumer(
        private val body: AdReportingBody,
        private val isDevEnabled: Boolean,
        private val view: View,
        private val item: FeedItem,
        private val reason: AdReportReason
    ) : Consumer<AdReportResponse> {
        /**
         * The upload happens only when the server returned a presigned URL and isDevEnabled was
         * true when the report was sent.
         */
        override fun accept(adReportResponse: AdReportResponse) {
            log.info("Successfully reported ad %s", body.toString())
            adReportResponse.presignedUrl?.also {
                if (isDevEnabled) {
                    uploadReport(it, view, item, body, reason)
                }
            }
        }
    }

    private object ReportErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ErrorReporter.report(it, "Error reporting ad")
        }
    }

    private class ReportUploadSuccessConsumer(private val s3Url: String) : Consumer<Response<ResponseBody>> {
        /**
         * In debug builds it shows the upload URL as a toast after a successful upload.
         */
        override fun accept(adReportResponse: Response<ResponseBody>) {
            log.info("Successfully uploaded ad info")
            if (FlipboardManager.instance.isDebugBuild()) {
                DebugToast.show(s3Url)
            }
        }
    }

    private object ReportUploadErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ErrorReporter.report(it, "Error reporting ad")
            if (FlipboardManager.instance.isDebugBuild()) {
                DebugToast.show("There was an error uploading the ad payload")
            }
        }
    }

    /**
     * This is reached from doOnNext after observeOnMain, so the view capture runs synchronously on
     * the main thread. The screenshot goes to one fixed cache file that is deleted first, so each
     * report overwrites the previous one. If writing fails, the upload still goes ahead with a
     * null screenshot body.
     */
    private fun uploadReport(
        s3Url: String,
        view: View,
        feedItem: FeedItem,
        reportingBody: AdReportingBody,
        reason: AdReportReason
    ) {
        val context = view.context

        // Ads reported as irrelevant are uploaded without a screenshot.
        val bitmapIsEnabled = reason != AdReportReason.irrelevant

        val bitmap = if (bitmapIsEnabled) FlippingCapture.createCapture(context, context.getThemeColor(R.attr.screenshotBackground)).captureSync(view) else null

        val screenshotBody = bitmap?.let {
            val cacheDirPath = context.cacheDir.absolutePath
            val filePath = with(StringBuilder(cacheDirPath)) {
                // A slash is added only when the cache path lacks a trailing one, so the file name
                // is joined with exactly one separator.
                if (last() != '/') append("/")
                append("report_ad_screenshot.jpg")
                toString()
            }
            val screenshotFile = File(filePath)
            screenshotFile.delete()

            try {
                screenshotFile.createNewFile()
                AndroidUtil.writeBitmapToFile(it.getBitmap(), screenshotFile)
                // The capture is recycled only after its bitmap has been written to the file.
                FlippingCapture.recycle(it)
                screenshotFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
            } catch (e: IOException) {
                ErrorReporter.report(e, "Failed to upload ad info to S3")
                null
            }
        }

        // Both JSON parts are null when ItemDebugger gives no JSON, and the upload is still sent
        // with whatever parts exist.
        val adString = ItemDebugger.toJson(feedItem)?.toJsonRequestBody()
        val bodyString = ItemDebugger.toJson(reportingBody)?.toJsonRequestBody()

        FlipboardManager.instance.flapClient.client
            .uploadAdReport(s3Url, DeviceUtil.getUserAgent(), screenshotBody, adString, bodyString)
            .subscribeOnIo()
            .observeOnMain()
            .doOnNext(ReportUploadSuccessConsumer(s3Url))
            .doOnError(ReportUploadErrorConsumer)
            .subscribe(NoOpObserver())
    }

    /**
     * Collection values are joined with commas and all other values use their toString. For
     * example, ngl="1" and keywords=[a, b] give "ngl=1" and "keywords=a,b". No URL encoding is
     * applied.
     */
    private class QueryEntryFormatter : (Map.Entry<String, Any>) -> CharSequence {
        override fun invoke(entry: Map.Entry<String, Any>): CharSequence {
            val (key, value) = entry
            return when (value) {
                is Collection<*> -> "$key=${value.joinToString(",")}"
                else -> "$key=$value"
            }
        }

        companion object {
            /**
             * One shared instance serves every toQueryString call, since the formatter holds no
             * state.
             */
            val INSTANCE: QueryEntryFormatter = QueryEntryFormatter()
        }
    }

    /**
     * Entries are joined with "&" in the map's iteration order, which for maps from buildAdParams
     * is insertion order, with kvs first.
     */
    fun Map<String, Any>.toQueryString(): String =
        this.entries.joinToString("&", transform = QueryEntryFormatter.INSTANCE)

    /** [map] as one "key=value&key=v1,v2" string, the form the ad server takes custom key-values in. */
    @JvmStatic
    fun encodeMap(map: Map<String, Any>): String = map.toQueryString()
}
