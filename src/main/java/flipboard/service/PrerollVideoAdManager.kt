/*
 * Decides whether a video gets a pre-roll ad and, if so, builds the IMA ad tag URI for it.
 * tryToLoadAd evaluates the gating rules when it is called and returns an Observable. On
 * subscription, that Observable either emits the reason for not loading or queries Flint for an
 * ad. The first Flint ad, or none if the query fails, feeds AdTagUriBuilder, and the emitter gets
 * one PrerollInfo before completing. onAdEvent, onVideoChanged and foreground events update the
 * shared hasPlayedAd, isAdPlaying and lastAdTimeMillis that the gating reads, while pendingLoad
 * blocks overlapping fetches.
 */
package flipboard.service

import android.util.Log
import ads.DfpAdHelper
import ads.ErrorReporter
import app.util.ForegroundTracker
import app.util.isNonEmpty
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import com.google.ads.interactivemedia.v3.api.AdEvent
import flipboard.gui.board.AdHelper
import flipboard.gui.board.BoardRenderContext
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.FlintObject
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.AdTagUriBuilder
import flipboard.util.Logger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate
import rx.NoOpObserver
import java.util.concurrent.TimeUnit

object PrerollVideoAdManager {
    @JvmStatic
    val logger = Logger.getLogger("preroll_video_ad_manager")

    /**
     * False makes the next tryToLoadAd take the first_video branch, which skips the frequency cap
     * and the random roll. A STARTED ad event sets it true. It is cleared on foregrounding, on a
     * video change during an ad, or through setAdPlayed.
     */
    private var hasPlayedAd: Boolean = false
    /**
     * Mirrors the player's advertising flag from the latest ad event; only onVideoChanged reads
     * it.
     */
    private var isAdPlaying: Boolean = false
    /**
     * Wall-clock time of the last STARTED ad event; it stays 0 until then, so the elapsed time
     * measured from it is very large.
     */
    private var lastAdTimeMillis: Long = 0
    /**
     * Guards subscribeForegroundEvents so that the foreground stream is subscribed only once.
     */
    private var subscribed: Boolean = false
    /**
     * Non-null while a Flint request is in flight; doFinally clears it on completion, error or
     * disposal.
     */
    private var pendingLoad: Disposable? = null

    @JvmStatic
    fun setAdPlayed(played: Boolean) {
        hasPlayedAd = played
    }

    /**
     * Branches are checked in order and the first match wins. The decision is fixed when this
     * method is called, not when the result is subscribed, so pendingLoad is read at call time.
     */
    fun tryToLoadAd(section: Section, item: FeedItem): Observable<PrerollInfo> {
        // Computed once from lastAdTimeMillis, before any branch is checked.
        val elapsedSecondsSinceLastAd = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastAdTimeMillis)
        var shouldCreateAd: Boolean
        val prerollInfo: PrerollInfo

        when {
            pendingLoad != null -> {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] skip, another pre-roll video ad fetch is already in progress")
                shouldCreateAd = false
                prerollInfo = PrerollInfo(UsageEvent.PrerollReason.pre_roll_fetch_in_progress)
            }

            !AdHelper.isAppVersionAtLeast(ConfigSettingStore.getConfig().prerollVideoMinAppVersion, false) -> {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] pre-roll video ads not enabled for current app version: 4.3.10 (requires ${ConfigSettingStore.getConfig().prerollVideoMinAppVersion})")
                shouldCreateAd = false
                prerollInfo = PrerollInfo(UsageEvent.PrerollReason.incompatible_app_version)
            }

            // Only a positive duration is compared. With a 30 s minimum, a 10 s video is skipped,
            // while a duration of 0 bypasses this check.
            item.duration > 0 && item.duration < ConfigSettingStore.getConfig().prerollVideoAdMinContentDuration -> {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] skip since video duration is under given threshold of ${ConfigSettingStore.getConfig().prerollVideoAdMinContentDuration}")
                shouldCreateAd = false
                prerollInfo = PrerollInfo(UsageEvent.PrerollReason.duration_threshold)
            }

            // Sits after the version and duration checks, so a forced first ad still respects
            // them, but before the frequency cap.
            !hasPlayedAd -> {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] fetching pre-roll video ad, first attempt after opening/foregrounding app")
                shouldCreateAd = true
                prerollInfo = PrerollInfo(UsageEvent.PrerollReason.first_video)
            }

            // Example: the last ad was 20 s ago and the minimum is 60 s, so 20 < 60 and the load
            // is skipped.
            elapsedSecondsSinceLastAd < ConfigSettingStore.getConfig().prerollVideoAdPacingMinSecondsBetweenAds -> {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] skip due to frequency cap, elapsed seconds since last ad: $elapsedSecondsSinceLastAd (requires >= ${ConfigSettingStore.getConfig().prerollVideoAdPacingMinSecondsBetweenAds})")
                shouldCreateAd = false
                prerollInfo = PrerollInfo(UsageEvent.PrerollReason.frequency_cap)
            }

            else -> {
                // Rolls 1 to 100 inclusive. With a 30 percent setting, rolls 1 to 30 load an ad; a
                // setting of 100 always loads and 0 never does.
                val rand = (1..100).random()
                if (rand > ConfigSettingStore.getConfig().prerollVideoAdPacingPercentToCallAd) {
                    if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] lucky! no ad! rolled a $rand (requires <= ${ConfigSettingStore.getConfig().prerollVideoAdPacingPercentToCallAd} to load ad)")
                    shouldCreateAd = false
                    prerollInfo = PrerollInfo(UsageEvent.PrerollReason.dont_show_ad)
                } else {
                    if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] fetching pre-roll video ad, rolled a $rand (requires <= ${ConfigSettingStore.getConfig().prerollVideoAdPacingPercentToCallAd} to load ad)")
                    shouldCreateAd = true
                    prerollInfo = PrerollInfo(UsageEvent.PrerollReason.show_ad)
                }
            }
        }

        // loadPrerollAd runs only when the returned Observable is subscribed, once per
        // subscription.
        return ObservableCreate<PrerollInfo> { loadPrerollAd(shouldCreateAd, item, section, prerollInfo, it) }
    }

    private fun loadPrerollAd(shouldCreateAd: Boolean, item: FeedItem, section: Section, createdPrerollInfo: PrerollInfo, emitter: ObservableEmitter<PrerollInfo>) {
        // When true, pendingLoad holds the subscription to a Flint request. The request runs on
        // the IO scheduler and its results are handled on the main thread. An empty ads list fails
        // validateAds, which sends it down the same fallback path as a request error.
        if (shouldCreateAd) {
            // The same data also goes to both handlers, so the IMA ad tag carries the brand-safety
            // data that was sent to Flint.
            val brandSafetyData = createBrandSafetyData(item)

            // Query Flint for an ad first; the IMA ad tag is built from its result
            pendingLoad = FlintApi.requestSectionAd(
                    section.sectionId,
                    null,
                    null,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    FlipboardManager.instance.isBriefingPlus,
                    true,
                    AdHelper.buildAdParams(section.isAdEligible,
                            FlipboardManager.instance.isBriefingPlus,
                            0,
                            true,
                            section.sectionConfig.adHints?.let { DfpAdHelper.findDfpAdUnit(it) },
                            brandSafetyData))
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext(FlintAdsValidator::validateAds)
                    .map(FirstAdExtractor::getFirstAd)
                    .doOnNext(AdTagSuccessHandler(section, item, brandSafetyData, createdPrerollInfo, emitter)::onFlintAd)
                    .doOnError(AdTagFailureHandler(section, item, brandSafetyData, createdPrerollInfo, emitter)::onFlintAdError)
                    .doFinally(::clearPendingLoad)
                    .subscribeWith(NoOpObserver())
        } else {
            // Let the player know not to load a preroll ad
            emitter.onNext(createdPrerollInfo)
            // The skip reason is the only item emitted; no Flint request is made and pendingLoad
            // is left unchanged.
            emitter.onComplete()
        }
    }

    /**
     * Runs from doFinally, so a finished, failed or disposed request stops blocking tryToLoadAd.
     */
    private fun clearPendingLoad() {
        pendingLoad = null
    }

    private object FlintAdsValidator {
        fun validateAds(flintObject: FlintObject) {
            // check throws IllegalStateException, which turns an empty ad list into an error that
            // AdTagFailureHandler handles.
            check(flintObject.ads.isNonEmpty()) { "No ads in result object" }
        }
    }

    private object FirstAdExtractor {
        /**
         * Index 0 exists because validateAds has already turned empty lists into errors.
         */
        fun getFirstAd(flintObject: FlintObject): Ad = flintObject.ads[0]
    }

    private class AdTagSuccessHandler(
            private val section: Section,
            private val item: FeedItem,
            private val boardRenderContext: BoardRenderContext?,
            private val prerollInfo: PrerollInfo,
            private val emitter: ObservableEmitter<PrerollInfo>
    ) {
        /**
         * Sets adTagUri on the PrerollInfo made by tryToLoadAd. If no URI can be built, it emits a
         * new PrerollInfo with reason failed_to_create_tag instead, so the original reason is not
         * reported. Either way the stream then completes.
         */
        fun onFlintAd(firstAd: Ad) {
            if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] received a flint ad -- type: ${firstAd.ad_type}, subtype: ${firstAd.sub_type}")
            val adTagUri = AdTagUriBuilder.buildAdTagUri(section, item, firstAd, boardRenderContext)
            if (adTagUri != null) {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] IMA ad tag URI created successfully: $adTagUri")
                prerollInfo.adTagUri = adTagUri
                emitter.onNext(prerollInfo)
            } else {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] failed to create IMA ad tag URI")
                emitter.onNext(PrerollInfo(UsageEvent.PrerollReason.failed_to_create_tag))
            }
            emitter.onComplete()
        }
    }

    private class AdTagFailureHandler(
            private val section: Section,
            private val item: FeedItem,
            private val boardRenderContext: BoardRenderContext?,
            private val prerollInfo: PrerollInfo,
            private val emitter: ObservableEmitter<PrerollInfo>
    ) {
        /**
         * Builds the URI with no Flint ad and emits the same outcomes as the success path. The
         * error is reported only after the emitter has completed.
         */
        fun onFlintAdError(t: Throwable) {
            if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] flint ad query failed, fall back to fetch from GAM", t)
            // if there was an error fetching from Flint, fall back to fetching from the IMA SDK
            // flint ad will be null
            val adTagUri = AdTagUriBuilder.buildAdTagUri(section, item, null, boardRenderContext)
            if (adTagUri != null) {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] fallback IMA ad tag URI created successfully: $adTagUri")
                prerollInfo.adTagUri = adTagUri
                emitter.onNext(prerollInfo)
            } else {
                if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "[tryToLoadAd] failed to create fallback IMA ad tag URI")
                emitter.onNext(PrerollInfo(UsageEvent.PrerollReason.failed_to_create_tag))
            }
            emitter.onComplete()
            ErrorReporter.report(t, "preroll_video_ad_manager: Flint request failed")
        }
    }

    /**
     * Returns null when AdHelper.isBrandSafe is false for the isBriefingPlus flag; otherwise the
     * video URL prefers h264URL over videoUrl.
     */
    fun createBrandSafetyData(item: FeedItem): BoardRenderContext? {
        if (!AdHelper.isBrandSafe(FlipboardManager.instance.isBriefingPlus)) return null

        // create brand safety data for flint ads
        val url = item.h264URL ?: item.videoUrl
        // The last argument is null for an empty tag list and otherwise tells whether the list
        // contains "b:clean": an empty list gives null and a list of just "x" gives false.
        // setOfNotNull yields an empty set when both URLs are null.
        val tags = item.brandSafetyTags
        return BoardRenderContext(
            tags,
                item.brandSafetyKeywords.toSet(),
                item.brandSafetyAdjacentTopics.toSet(),
            setOfNotNull(url),
                url, tags.takeIf { it.isNotEmpty() }?.contains("b:clean")
        )
    }

    /**
     * Only the first call subscribes to foreground events; later calls return at once.
     */
    fun subscribeForegroundEvents() {
        if (subscribed) return

        ForegroundTracker.observeEvents()
                .doOnNext(PrerollForegroundListener::onAppForegrounded)
                .subscribe()

        subscribed = true
    }

    /**
     * Called for each ad event; every event type except AD_PROGRESS is logged.
     */
    fun onAdEvent(event: AdEvent, playerIsAdvertising: Boolean) {
        isAdPlaying = playerIsAdvertising

        if (event.type != AdEvent.AdEventType.AD_PROGRESS) {
            if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "ad event: ${event.type.name}")
            event.adData?.let { if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "ad event log: $it") }
        }

        when (event.type) {
            AdEvent.AdEventType.STARTED -> {
                // STARTED opens the frequency-cap window and marks an ad as played, so later
                // tryToLoadAd calls go through the cap and the random roll.
                lastAdTimeMillis = System.currentTimeMillis()
                hasPlayedAd = true
            }
            else -> {
            }
        }
    }

    /**
     * If an ad was still playing when the video changed, hasPlayedAd is cleared. The next
     * tryToLoadAd then takes the first_video branch, unless the pending-load, version or duration
     * check matches first.
     */
    fun onVideoChanged() {
        if (isAdPlaying) {
            isAdPlaying = false
            hasPlayedAd = false
            if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "video changed while playing ad, next video will have guaranteed ad")
        }
    }

    private object PrerollForegroundListener {
        fun onAppForegrounded(foregroundEvent: ForegroundTracker.ForegroundEvent) {
            // Only Started (the app coming to the foreground) resets the state, so the first video after returning always
            // fetches an ad. Other events are ignored.
            when (foregroundEvent) {
                is ForegroundTracker.ForegroundEvent.Started -> {
                    if (logger.isEnabled) Log.d(if (logger == Logger.ROOT) Logger.tag else Logger.tag + ": " + logger.prefix, "app foregrounded")
                    setAdPlayed(false)
                }
                else -> {}
            }
        }
    }
}
