/*
 * Requests ads from Google Ad Manager through the Mobile Ads SDK and turns the results into
 * AdManager.PendingAd values delivered over RxJava Observables. The sequence and redirect loaders
 * build cold chains through createAdObservable. The unified and banner loaders start an AdLoader
 * or AdManagerAdView request whose callbacks push one result or an error into a serialized
 * PublishSubject, which the caller receives behind a config-driven timeout. Each format handler
 * (native, custom templates, promoted storyboard or collection, line-item template, header-bid
 * template, banner) rewrites the holder's Ad and FeedItem, and most pass it through
 * prepareAdHolderItem so items point back at their holder. A PublishSubject does not replay, so
 * only values pushed after the caller subscribes reach it.
 */
package ads

import app.util.isNonEmpty
import app.util.observeOnComputation
import app.util.observeOnIo
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import flipboard.consent.ConsentHelper
import flipboard.gui.board.AdHelper
import flipboard.gui.board.BoardRenderContext
import flipboard.gui.section.item.SectionAdItemView
import flipboard.model.Ad
import flipboard.model.AdHints
import flipboard.model.AdUnit
import flipboard.model.DfpAdSize
import flipboard.model.FeedItem
import flipboard.model.FeedItemRenderHints
import flipboard.model.Image
import flipboard.service.AdManager
import flipboard.service.AdOverrides
import flipboard.service.FlintApi as AdRequestService
import flipboard.service.ConfigAccess
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import rx.NoOpObserver
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

object DfpAdHelper {
	@JvmStatic
	fun loadFirstDfpAd(
		ads: List<Ad>,
		pageWidth: Int,
		pageHeight: Int,
		fromBriefing: Boolean,
		fromFullSectionList: Boolean,
		useGamOverride: Boolean,
		adQueryConfig: AdQueryConfig,
		neighboringUrls: List<String>,
		section: Section? = null,
		feedItem: FeedItem? = null,
		itemsRequestedSinceLastBoard: Int = -1,
		targetBoard: BoardRenderContext? = null
	): Observable<AdManager.PendingAd> {
		// The first entry whose sub_type is not dfp_redirect, or null when every entry is a
		// redirect.
		val baseAd = ads.firstOrNull { it.sub_type != "dfp_redirect" }
		// The first redirect entry, or a new Ad typed no-ad when the list has none. As passed
		// below, this value goes in as baseAd and the non-redirect entry goes in as refAd.
		val refAd = ads.firstOrNull { it.sub_type == "dfp_redirect" } ?: Ad().apply {
			ad_type = "no-ad"
		}
		// Briefing requests read the briefing-specific TAM switch; see isAmazonTamEnabled.
		val isAmazonTamEnabled = isAmazonTamEnabled(lightbox = fromBriefing)
		return createAdObservable(
			baseAd = refAd,
			pageWidth = pageWidth,
			pageHeight = pageHeight,
			fromBriefing = fromBriefing,
			fromFullSectionList = fromFullSectionList,
			useGamOverride = useGamOverride,
			adQueryConfig = adQueryConfig,
			neighboringUrls = neighboringUrls,
			section = section,
			feedItem = feedItem,
			allowNativeAd = true,
			amazonEnabled = isAmazonTamEnabled,
			itemsRequestedSinceLastBoard = itemsRequestedSinceLastBoard,
			refAd = baseAd,
			targetBoard = targetBoard
		).onErrorReturn {
			// Any error in the chain ends in a no-ad result rather than an error. This mutates the
			// caller's first Ad, and an empty list throws NoSuchElementException here.
			val fallBack = ads.first()
			fallBack.ad_type = "no-ad"
			return@onErrorReturn AdManager.PendingAd(fallBack)
		}.observeOnComputation()
	}

	@JvmStatic
	fun loadDfpAdSequence(
		ads: List<Ad>,
		pageWidth: Int,
		pageHeight: Int,
		fromBriefing: Boolean,
		fromFullSectionList: Boolean,
		useGamOverride: Boolean,
		adQueryConfig: AdQueryConfig,
		neighboringUrls: List<String>,
		section: Section? = null,
		feedItem: FeedItem? = null,
		itemsRequestedSinceLastBoard: Int = -1,
		targetBoard: BoardRenderContext? = null
	): Observable<AdManager.PendingAd> {
		// With this config switch on, every Ad loses its verification scripts and preembedded flag
		// before any request is built, so none of the attempts below carries them.
		if (ConfigAccess.config.disableOpenMeasurementSDK) {
			for (ad in ads) {
				// unset scripts and preembedded to disable OM SDK
				ad.vendor_verification_scripts = null
				ad.opensdk_preembedded = false
			}
		}
		val isAmazonTamEnabled = isAmazonTamEnabled(lightbox = fromBriefing)
		// The first Ad is the primary attempt; ads must be non-empty or ads[0] throws. Each
		// createAdObservable chain is cold, so building it here does not start a request.
		var observable = createAdObservable(
			baseAd = ads[0],
			pageWidth = pageWidth,
			pageHeight = pageHeight,
			fromBriefing = fromBriefing,
			fromFullSectionList = fromFullSectionList,
			useGamOverride = useGamOverride,
			adQueryConfig = adQueryConfig,
			neighboringUrls = neighboringUrls,
			section = section,
			feedItem = feedItem,
			allowNativeAd = true,
			amazonEnabled = isAmazonTamEnabled,
			itemsRequestedSinceLastBoard = itemsRequestedSinceLastBoard,
			targetBoard = targetBoard
		)
		// Chains the remaining Ads as fallbacks in list order. With Ads A, B and C, A runs first;
		// if A errors, B is subscribed; if B errors, C is subscribed; onErrorReturn below applies
		// only after C errors too.
		for (i in 1 until ads.size) {
			val fallback = createAdObservable(
				baseAd = ads[i],
				pageWidth = pageWidth,
				pageHeight = pageHeight,
				fromBriefing = fromBriefing,
				fromFullSectionList = fromFullSectionList,
				useGamOverride = useGamOverride,
				adQueryConfig = adQueryConfig,
				neighboringUrls = neighboringUrls,
				section = section,
				feedItem = feedItem,
				amazonEnabled = isAmazonTamEnabled,
				itemsRequestedSinceLastBoard = itemsRequestedSinceLastBoard,
				targetBoard = targetBoard
			)
			// Any throwable moves on to the next Ad, and the fallback is subscribed only at that
			// point, so unused fallbacks never make a request.
			observable = observable.onErrorResumeNext { _: Throwable -> fallback }
		}
		return observable.onErrorReturn {
			// When every attempt has failed, ads.first() is marked no-ad and emitted, so
			// subscribers get a value rather than an error.
			val noAd = ads.first()
			noAd.ad_type = "no-ad"
			return@onErrorReturn AdManager.PendingAd(noAd)
		}.observeOnComputation()
	}

	@JvmStatic
	fun loadDfpNativeOrBanner(
		adHolder: AdManager.PendingAd,
		section: Section?,
		fromBriefing: Boolean,
		numColumns: Int,
		maxItemsBetweenAds: Int,
		neighboringUrls: List<String>,
		dfpAdSizes: List<DfpAdSize>? = null,
		extraTargeting: Map<String, Any>? = null,
		promotedCollectionAllowed: Boolean = false,
		flintAd: Ad? = null,
		useGamOverride: Boolean = true,
	): Observable<AdManager.PendingAd> {
		val config = ConfigSettingStore.getConfig()
		// Briefing and non-briefing placements each have their own minimum app version for native.
		// Below that version the request goes down the banner-only loadDfpMraidBanner path
		// instead.
		val minAppVersion = if (fromBriefing) config.DFPMinAppVersionNativeBriefing else config.DFPMinAppVersionNative
		if (!AdHelper.isAppVersionAtLeast(minAppVersion, fromBriefing)) {
			return loadDfpMraidBanner(adHolder, section, fromBriefing, neighboringUrls, dfpAdSizes, extraTargeting)
		}

		AdManager.LOG.debug("[ Loading DFP ad using native + banner unified request ... ]")
		// One serialized subject is shared by every format handler registered below. The promoted
		// handlers emit from the IO scheduler, and serialization lets onNext and onError arrive
		// from different threads without racing.
		val adObservable = PublishSubject.create<AdManager.PendingAd>().toSerialized()

		if (useGamOverride) {
			val gamOverrideIds = AdOverrides.gamUnitIdOverride
			if (gamOverrideIds != null) {
				val idArray = gamOverrideIds.split(",")
				// A comma-separated override picks one ID per slot by position modulo count. With
				// the override a,b,c and position 4, index 4 % 3 = 1 selects b.
				val index = adHolder.ad.position % idArray.size
				adHolder.ad.item.dfp_unit_id = idArray[index]
			}
		}

		AdManager.LOG.debug("DFP request info: Unit ID: ${adHolder.ad.item.dfp_unit_id}, Banner ad sizes: ${dfpAdSizes?.joinToString(transform = { "${it.width}x${it.height}" })}")
		// dfp_unit_id must be non-null here, either from the Ad or from the override, or !!
		// throws.
		val builder = AdLoader.Builder(FlipboardManager.instance.context, adHolder.ad.item.dfp_unit_id!!)
			.withNativeAdOptions(buildNativeAdOptions())
		// Native ads are always registered. Each custom format below is added only when its own
		// app-version gate passes.
		withNativeAd(builder, adHolder, adObservable)

		val templateConfig = ConfigSettingStore.getConfig()
		if (AdHelper.isAppVersionAtLeast(
				if (fromBriefing) templateConfig.DFPMinAppVersionNativeCustomTemplateBriefing else templateConfig.DFPMinAppVersionNativeCustomTemplate,
				fromBriefing
			)
		) {
			withCustomTemplateAd(builder, adHolder, adObservable)
		}

		if (AdHelper.isAppVersionAtLeast(
				ConfigSettingStore.getConfig().DFPMinAppVersionPromotedStoryboardCustomTemplate, false)) {
			// Promoted storyboard gating always uses the non-briefing check (false), whatever
			// fromBriefing is.
			withPromotedStoryboardAd(builder, adHolder, adObservable, numColumns, maxItemsBetweenAds)
		}

		// Promoted collections need both the caller's promotedCollectionAllowed flag and the
		// version gate.
		if (promotedCollectionAllowed &&
			AdHelper.isAppVersionAtLeast(ConfigSettingStore.getConfig().DFPMinAppVersionPromotedCollectionCustomTemplate, fromBriefing)
		) {
			withPromotedCollectionAd(builder, adHolder, adObservable, numColumns, maxItemsBetweenAds)
		}
		val fsaMinAppVersion = ConfigSettingStore.getConfig().DFPMinAppVersionFSACustomTemplate
		// The line-item template is requested only when the banner size list contains 1x1.
		// getDfpBannerAdSizes adds that size when allowSize1x1 and its version gate both pass.
		val shouldRequestLineItemAd =
			dfpAdSizes?.find { it.width == 1 && it.height == 1 } != null &&
			AdHelper.isAppVersionAtLeast(fsaMinAppVersion, fromBriefing)
		if (shouldRequestLineItemAd) {
			withLineItemTemplateAd(builder, adHolder, adObservable)
		}

		// A flintAd adds the header-bid template. The same flintAd is also served in
		// onAdFailedToLoad when the request fails.
		if (flintAd != null) {
			withHeaderBidTemplateAd(builder, adObservable, flintAd)
		}

		// With null sizes no banner format is registered, so only the native and custom formats
		// can fill.
		if (dfpAdSizes != null) {
			withAdManagerBanner(builder, dfpAdSizes, adHolder, section, adObservable, fromBriefing)
		}

		// Start time for loadingTime. Both listeners add to loadingTime instead of replacing it,
		// so repeated requests on the same Ad accumulate.
		val adStartTime = System.currentTimeMillis()
		val adListener = object : AdListener() {
			override fun onAdLoaded() {
				val now = System.currentTimeMillis()
				val adLoadingTime = now - adStartTime
				adHolder.ad.apply { loadingTime += adLoadingTime }
				// On any successful load the flintAd also gets the elapsed time and is kept on the
				// holder as backupAd, whichever format won.
				flintAd?.let {
					it.apply { loadingTime += adLoadingTime }
					adHolder.backupAd = it
				}
			}

			override fun onAdFailedToLoad(adError: LoadAdError) {
				val errorCode = adError.code
				AdManager.LOG.debug("DFP ad request failed to load, error code ($errorCode)")
				val now = System.currentTimeMillis()
				val adLoadingTime = now - adStartTime
				adHolder.ad.apply { loadingTime += adLoadingTime }
				// Pushes only while a subscriber is attached; once the timeout has fired or the
				// caller has disposed, nothing is sent.
				if (adObservable.hasObservers()) {
					if (flintAd != null) {
						AdManager.LOG.debug("We serve Flint ad instead")
						val flintAdHolder = AdManager.PendingAd(flintAd)
						prepareAdHolderItem(flintAdHolder)
						// The impression reason is set only for no-fill; for example, an flcpm of
						// 2.5 gives GAM_nofill_2.5. Other error codes still serve the flintAd with
						// its reason unchanged.
						if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
							flintAd.impressionReason = "GAM_nofill_${flintAd.flcpm}"
						}
						adObservable.onNext(flintAdHolder)
						adObservable.onComplete()
					} else if (adObservable.hasObservers()) {
						// Without a flintAd the failure reaches the subscriber as an IOException
						// carrying the SDK error code.
						adObservable.onError(IOException("DFP ad request failed to load, error code ($errorCode)"))
					}
				}
			}

			override fun onAdOpened() {
				// Click logging reads the click fields from the holder's Ad at the moment the ad
				// is opened.
				val adFromCache = adHolder.ad
				AdManager.logAdClick(
					adFromCache.click_value, adFromCache.click_tracking_urls,
					adFromCache, fromBriefing
				)
			}

			override fun onAdImpression() {
			}
		}
		builder.withAdListener(adListener).build()
		builder.build()
			.loadAd(buildAdRequest(neighboringUrls, extraTargeting))
		// The timeout counts from subscription. If no item arrives within
		// dfpMraidAdsTimeoutSeconds, the subscriber gets a TimeoutException, and that exception is
		// also reported.
		val timeoutSeconds = ConfigSettingStore.getConfig().dfpMraidAdsTimeoutSeconds
		return adObservable
			.timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
			.doOnError { throwable ->
				if (throwable is TimeoutException) {
					ErrorReporter.report(throwable, "DFP request timed out after $timeoutSeconds seconds")
				}
			}
	}

	private fun isAmazonTamEnabled(lightbox: Boolean): Boolean {
		// lightbox selects the briefing switch. Both switches are disable flags, so a false config
		// value means TAM is enabled.
		return if (lightbox) {
			!ConfigAccess.config.disableAmazonTAMBriefing
		} else {
			!ConfigAccess.config.disableAmazonTAM
		}
	}

	@JvmStatic
	fun loadDfpMraidBanner(
		adHolder: AdManager.PendingAd,
		section: Section?,
		fromBriefing: Boolean,
		neighboringUrls: List<String>,
		dfpAdSizes: List<DfpAdSize>?,
		extraTargeting: Map<String, Any>?
	): Observable<AdManager.PendingAd> {
		// Checked on entry because this method creates and loads an AdManagerAdView synchronously.
		SocialUtils.checkUiThread("NativeAdHelper:handleDfpMraidAd")

		AdManager.LOG.debug("[ Loading DFP banner ad... ]")

		// Unlike the unified path, the override string is used whole here, with no comma split and
		// no position index.
		val gamOverrideUnitId = AdOverrides.gamUnitIdOverride
		if (gamOverrideUnitId != null) {
			adHolder.ad.item.dfp_unit_id = gamOverrideUnitId
		}

		AdManager.LOG.debug("DFP request info: Unit ID: ${adHolder.ad.item.dfp_unit_id}, Banner ad sizes: ${dfpAdSizes?.joinToString(transform = { "${it.width}x${it.height}" })}")

		val adObservable = PublishSubject.create<AdManager.PendingAd>().toSerialized()
		// Sizes must be non-empty; otherwise no view is created and the else branch below runs.
		if (dfpAdSizes.isNonEmpty()) {
			val publisherAdView = AdManagerAdView(FlipboardManager.instance.context)
			val gamUnitId = adHolder.ad.item.dfp_unit_id
			// A null unit ID leaves the view's ad unit unset.
			if (gamUnitId != null) {
				publisherAdView.adUnitId = gamUnitId
			}
			if (dfpAdSizes != null) {
				publisherAdView.setAdSizes(*dfpAdSizes.map {
					AdSize(it.width, it.height)
				}.toTypedArray())
			}
			val adStartTime = System.currentTimeMillis()
			publisherAdView.adListener = object : AdListener() {
				// On load the holder becomes a standard mraid-adx ad whose size is whichever
				// requested size was served. Each dimension falls back to 0 when the view reports
				// no size.
				override fun onAdLoaded() {
					AdManager.LOG.debug("DFP banner ad loaded, ad size: ${publisherAdView.adSize}")
					val now = System.currentTimeMillis()
					val adLoadingTime = now - adStartTime
					adHolder.ad.apply { loadingTime += adLoadingTime }
					adHolder.ad.run {
						mediationAdapterClassName = publisherAdView.responseInfo?.mediationAdapterClassName ?: ""
					}
					adHolder.ad.item.run {
						dfp_ad_sizes = listOf(DfpAdSize(publisherAdView.adSize?.width ?: 0, publisherAdView.adSize?.height ?: 0))
						adHolder.ad.ad_type = "standard"
						type = "mraid-adx"
					}

					// The view is created and bound before the holder is emitted, so subscribers
					// receive it already set in adHolder.view.
					val view = SectionAdItemView(FlipboardManager.instance.context)
					view.fromBriefing = fromBriefing
					view.setPublisherAdView(publisherAdView)
					view.bind(null, section, adHolder.ad.item)
					adHolder.view = view

					// Runs after the item type has been set to mraid-adx, so the type checks
					// inside prepareAdHolderItem see that value.
					prepareAdHolderItem(adHolder)

					adObservable.onNext(adHolder)
					adObservable.onComplete()
				}

				override fun onAdFailedToLoad(adError: LoadAdError) {
					val errorCode = adError.code
					AdManager.LOG.debug("DFP banner ad failed to load ($errorCode)")
					val now = System.currentTimeMillis()
					val adLoadingTime = now - adStartTime
					adHolder.ad.apply { loadingTime += adLoadingTime }
					if (adObservable.hasObservers()) {
						adObservable.onError(IOException("DFP Ad failed to load, error code $errorCode"))
					}
				}

				// This path logs clicks from the item's own click fields and its flintAd, whereas
				// the unified path reads them from the Ad.
				override fun onAdOpened() {
					super.onAdOpened()
					val item = adHolder.ad.item
					item?.let {
						AdManager.logAdClick(
							it.clickValue, it.clickTrackingUrls, it.flintAd, fromBriefing
						)
					}
				}
			}
			val adRequest = buildAdRequest(neighboringUrls, extraTargeting)

			publisherAdView.loadAd(adRequest)
		} else {
			// Reached when no allowed size fits the page or passes its version gate.
			val e = IllegalStateException("device is not big enough to render any of our supported DFP banner ad size or this version is not supported")
			ErrorReporter.report(e)
			if (adObservable.hasObservers()) {
				adObservable.onError(e)
			}
		}

		val timeoutSeconds = ConfigSettingStore.getConfig().dfpMraidAdsTimeoutSeconds
		return adObservable
			.timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
			.doOnError { throwable: Throwable ->
				if (throwable is TimeoutException) {
					ErrorReporter.report(throwable, "DFP request timed out after $timeoutSeconds seconds")
				}
			}
	}

	@JvmStatic
	fun getDfpBannerAdSizes(
		pageWidth: Int,
		pageHeight: Int,
		adQueryConfig: AdQueryConfig,
		fromBriefing: Boolean
	): List<DfpAdSize> {
		val config = ConfigSettingStore.getConfig()
		// minAppVersions maps a size label such as 300x250 to its minimum app version.
		val minAppVersions = if (fromBriefing) config.DFPMinAppVersionBannerBriefing else config.DFPMinAppVersionBanner
		val dfpAdSizes = ArrayList<DfpAdSize>()
		// The first two sizes need the page to be strictly larger than the ad, while 360x470
		// allows an exact fit. A 360x470 page yields 300x250 and 360x470 but not 300x600, since
		// 470 is not above 600.
		if (adQueryConfig.allowSize300x250 && pageWidth > 300 && pageHeight > 250 &&
			AdHelper.isAppVersionAtLeast(minAppVersions["300x250"], fromBriefing)
		) {
			dfpAdSizes.add(DfpAdSize(300, 250))
		}
		if (adQueryConfig.allowSize300x600 && pageWidth > 300 && pageHeight > 600 &&
			AdHelper.isAppVersionAtLeast(minAppVersions["300x600"], fromBriefing)
		) {
			dfpAdSizes.add(DfpAdSize(300, 600))
		}
		if (adQueryConfig.allowSize360x470 && pageWidth >= 360 && pageHeight >= 470 &&
			AdHelper.isAppVersionAtLeast(minAppVersions["360x470"], fromBriefing)
		) {
			dfpAdSizes.add(DfpAdSize(360, 470))
		}
		// 1x1 ignores the page size. Its presence later enables the line-item template in
		// loadDfpNativeOrBanner.
		if (adQueryConfig.allowSize1x1 && AdHelper.isAppVersionAtLeast(minAppVersions["1x1"], fromBriefing)) {
			dfpAdSizes.add(DfpAdSize(1, 1))
		}
		// The order is fixed: 300x250, 300x600, 360x470, 1x1. An empty list means no banner can be
		// requested.
		return dfpAdSizes
	}

	fun loadDfpRedirectAd(
		section: Section?,
		dfpUnitId: String,
		pageWidth: Int,
		pageHeight: Int
	): Observable<AdManager.PendingAd> {
		// Builds a one-off redirect Ad around the given unit ID. Native ads, TAM and the GAM
		// override are all off for this request, and no neighboring URLs are sent.
		val redirectAd = Ad()
		redirectAd.ad_type = "native"
		redirectAd.sub_type = "dfp_redirect"
		redirectAd.item = FeedItem("dfp-redirect")
		redirectAd.item.dfp_unit_id = dfpUnitId
		return createAdObservable(
			baseAd = redirectAd,
			pageWidth = pageWidth,
			pageHeight = pageHeight,
			fromBriefing = false,
			fromFullSectionList = true,
			useGamOverride = false,
			neighboringUrls = emptyList(),
			section = section,
			allowNativeAd = false,
			amazonEnabled = false,
			itemsRequestedSinceLastBoard = -1
		)
	}

	/**
	 * Returns a cold chain in which nothing runs until subscription, which is why
	 * loadDfpAdSequence can build every fallback upfront. After just(0) the chain runs
	 * AdvertisingIdFetcher on the IO scheduler, then hops to the main thread before AdPreparer's
	 * flatMap builds the request.
	 */
	private fun createAdObservable(
		baseAd: Ad,
		pageWidth: Int,
		pageHeight: Int,
		fromBriefing: Boolean,
		fromFullSectionList: Boolean,
		useGamOverride: Boolean,
		adQueryConfig: AdQueryConfig = AdQueryConfig(),
		neighboringUrls: List<String>,
		section: Section? = null,
		feedItem: FeedItem? = null,
		allowNativeAd: Boolean = true,
		amazonEnabled: Boolean = false,
		itemsRequestedSinceLastBoard: Int = -1,
		refAd: Ad? = null,
		targetBoard: BoardRenderContext? = null
	): Observable<AdManager.PendingAd> = Observable.just(0).observeOnIo()
		.map(AdvertisingIdFetcher)
		.observeOnMainThread()
		.flatMap(AdPreparer(baseAd, itemsRequestedSinceLastBoard, refAd, feedItem, section, pageWidth, pageHeight, adQueryConfig, fromBriefing, useGamOverride, fromFullSectionList, targetBoard, neighboringUrls, allowNativeAd, amazonEnabled))

	private fun withCustomTemplateAd(
		builder: AdLoader.Builder, ad: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>
	): AdLoader.Builder {

		// Registers this custom format ID with a load handler and a click handler on the shared
		// builder. The ID must match the custom format defined in Ad Manager.
		return builder.forCustomFormatAd("11778778",
			{
				onCustomTemplateLoaded(ad, adObservable, it)
			},
			{ nativeCustomTemplateAd, p1 ->
				onCustomTemplateTap(nativeCustomTemplateAd, p1)
			}
		)

	}

	private fun onCustomTemplateTap(
		nativeCustomTemplateAd: NativeCustomFormatAd,
		p1: String
	) {
		// Only logs the clicked asset name.
		AdManager.LOG.debug("DFP tap on custom template, label: $p1")
	}

	/**
	 * Replaces the holder's item with the two-level native item and emits it. It skips
	 * prepareAdHolderItem; buildCustomTemplateItem already links both levels to the holder.
	 */
	private fun onCustomTemplateLoaded(
		ad: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>,
		nativeCustomTemplateAd: NativeCustomFormatAd
	) {
		AdManager.LOG.debug("DFP unified request custom template ad loaded")
		// A LineItemID of _ or blank becomes null through sanitizeAdText.
		val lineItemId = nativeCustomTemplateAd.getText("LineItemID")?.toString()?.sanitizeAdText();
		ad.ad.item = buildCustomTemplateItem(nativeCustomTemplateAd, ad)
		ad.ad.lineItemId = lineItemId

		adObservable.onNext(ad)
		adObservable.onComplete()
	}

	private fun withHeaderBidTemplateAd(
		builder: AdLoader.Builder,
		adObservable: Subject<AdManager.PendingAd>,
		flintWinAd: Ad
	): AdLoader.Builder {
		// Registers the header-bid template. Its load handler emits the flintWinAd, not the holder
		// passed to loadDfpNativeOrBanner.
		return builder.forCustomFormatAd("11863818",
			{
				onHeaderBidTemplateLoaded(flintWinAd, adObservable, it)
			},
			{ nativeCustomTemplateAd, p1 ->
				onHeaderBidTemplateTap(nativeCustomTemplateAd, p1)
			}
		)
	}

	private fun onHeaderBidTemplateTap(
		nativeCustomTemplateAd: NativeCustomFormatAd,
		p1: String
	) {
		AdManager.LOG.debug("DFP tap on custom template, label: $p1")
	}

	private fun onHeaderBidTemplateLoaded(
		flintWinAd: Ad,
		adObservable: Subject<AdManager.PendingAd>,
		nativeCustomTemplateAd: NativeCustomFormatAd
	) {
		AdManager.LOG.debug("DFP unified request header bidding ad loaded ${nativeCustomTemplateAd.getText("Hide")}")
		// The template ad is attached to the winning Ad's item, then that Ad is wrapped in a new
		// PendingAd and prepared before emission.
		flintWinAd.item.dfpNativeCustomTemplateAd = nativeCustomTemplateAd

		val holder = AdManager.PendingAd(flintWinAd)
		prepareAdHolderItem(holder)
		adObservable.onNext(holder)
		adObservable.onComplete()
	}

	private fun withLineItemTemplateAd(
		builder: AdLoader.Builder,
		adHolder: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>
	): AdLoader.Builder {
		return builder.forCustomFormatAd("11865507",
			{
				onLineItemTemplateLoaded(adHolder, adObservable, it)
			},
			{ nativeCustomTemplateAd, p1 ->
				onLineItemTemplateTap(nativeCustomTemplateAd, p1)
			}
		)
	}

	private fun onLineItemTemplateTap(
		nativeCustomTemplateAd: NativeCustomFormatAd,
		p1: String
	) {
		AdManager.LOG.debug("DFP tap on custom template, label: $p1")
	}

	private fun onLineItemTemplateLoaded(
		adHolder: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>,
		nativeCustomTemplateAd: NativeCustomFormatAd
	) {
		AdManager.LOG.debug("DFP unified request FSA custom template ad loaded")
		val lineItemId = nativeCustomTemplateAd.getText("LineItemID")?.toString()?.sanitizeAdText();
		// Turns the holder into a 1x1 standard mraid ad whose script comes from the template's
		// CeltraTag text.
		adHolder.ad.ad_type = "standard";
		adHolder.ad.lineItemId = lineItemId
		adHolder.ad.item.dfpNativeCustomTemplateAd = nativeCustomTemplateAd
		adHolder.ad.item.script = nativeCustomTemplateAd.getText("CeltraTag").toString()
		// Only the exact text 1 marks brand safety; a missing asset gives false.
		adHolder.ad.item.brandSafetyAd = nativeCustomTemplateAd.getText("brand_safety")?.toString() == "1"
		adHolder.ad.item.type = "mraid"
		adHolder.ad.item.size = flipboard.model.ads.AdSize(1, 1)
		prepareAdHolderItem(adHolder)
		adObservable.onNext(adHolder)
		adObservable.onComplete()
	}

	/**
	 * Builds an outer native-ad item pointing at an inner native-adx item; both levels carry the
	 * template ad and the holder.
	 */
	private fun buildCustomTemplateItem(nativeCustomTemplateAd: NativeCustomFormatAd, ad: AdManager.PendingAd): FeedItem {
		val headline = nativeCustomTemplateAd.getText("headline")?.toString()
		val copy = nativeCustomTemplateAd.getText("body")?.toString()
		val advertiser = nativeCustomTemplateAd.getText("advertiser")?.toString()
		val cta = nativeCustomTemplateAd.getText("call_to_action")?.toString()
		val clickUrl = nativeCustomTemplateAd.getText("click_url")?.toString()
		val brandSafety = nativeCustomTemplateAd.getText("brand_safety")?.toString() == "1"
		val mainImage = nativeCustomTemplateAd.getImage("image")
		val brandImage = nativeCustomTemplateAd.getImage("logo")
		val syntheticNativeAdItem = FeedItem().apply {
			// The inner id comes from the template ad's hash code, while the outer id below uses
			// the Ad's ad_id.
			id = "synthetic-dfp-native-ad-" + nativeCustomTemplateAd.hashCode()
			type = "native-adx"
			dfpNativeCustomTemplateAd = nativeCustomTemplateAd
			title = headline?.sanitizeAdText()
			strippedExcerptText = copy?.sanitizeAdText()
			authorDisplayName = advertiser?.sanitizeAdText()
			callToActionText = cta?.sanitizeAdText()
			sourceURL = clickUrl
			brandSafetyAd = brandSafety

			if (mainImage != null) {
				// Dimensions come from the drawable's intrinsic size, or 0 when there is no
				// drawable.
				image = Image(mainImage.uri.toString()).also {
					it.setDrawable(mainImage.drawable)
					it.original_width = mainImage.drawable?.intrinsicWidth ?: 0
					it.original_height = mainImage.drawable?.intrinsicHeight ?: 0
				}
			}
			if (brandImage != null) {
				authorImage = Image(brandImage.uri.toString()).also {
					it.setDrawable(brandImage.drawable)
				}
			}
			adHolder = ad
		}
		// the item that holds it all together
		return FeedItem().apply {
			type = "native-ad"
			refersTo = syntheticNativeAdItem
			id = "ad-" + ad.ad.ad_id
			dfpNativeCustomTemplateAd = nativeCustomTemplateAd
			adHolder = ad
		}
	}


	/**
	 * Registers banner delivery on the same loader for every size in dfpAdSizes; for example,
	 * 300x250 and 1x1 both become AdSize entries.
	 */
	private fun withAdManagerBanner(
		builder: AdLoader.Builder,
		dfpAdSizes: List<DfpAdSize>,
		adHolder: AdManager.PendingAd,
		section: Section?,
		adObservable: Subject<AdManager.PendingAd>,
		fromBriefing: Boolean
	) = builder.forAdManagerAdView({
		onAdManagerBannerLoaded(adHolder, adObservable, fromBriefing, section, it)
	}, *dfpAdSizes.map { AdSize(it.width, it.height) }.toTypedArray())
		.withAdManagerAdViewOptions(AdManagerAdViewOptions.Builder().build())

	/**
	 * Rewrites the holder the same way as the banner listener in loadDfpMraidBanner: it becomes a
	 * standard mraid-adx ad with a bound SectionAdItemView, then it is prepared and emitted.
	 */
	private fun onAdManagerBannerLoaded(
		adHolder: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>,
		fromBriefing: Boolean,
		section: Section?,
		adManagerAdView: AdManagerAdView
	) {
		AdManager.LOG.debug("DFP unified request banner ad loaded")
		adHolder.ad.mediationAdapterClassName = adManagerAdView.responseInfo?.mediationAdapterClassName ?: ""
		adHolder.ad.ad_type = "standard"
		adHolder.ad.item.type = "mraid-adx"
		adHolder.ad.item.dfp_ad_sizes = listOf(DfpAdSize(adManagerAdView.adSize?.width ?: 0, adManagerAdView.adSize?.height ?: 0))

		val view = SectionAdItemView(FlipboardManager.instance.context)
		view.fromBriefing = fromBriefing
		view.setPublisherAdView(adManagerAdView)
		view.bind(null, section, adHolder.ad.item)
		adHolder.view = view
		prepareAdHolderItem(adHolder)
		adObservable.onNext(adHolder)
		adObservable.onComplete()
	}

	private fun withPromotedStoryboardAd(
		builder: AdLoader.Builder, adHolder: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>, numColumns: Int, itemsBetweenPromotedAds: Int
	): AdLoader.Builder {


		return builder.forCustomFormatAd("11917292",
			{
				onPromotedStoryboardLoaded(adObservable, adHolder, numColumns, itemsBetweenPromotedAds, it)
			},
			{ nativeCustomTemplateAd, p1 ->
				onPromotedStoryboardTap(nativeCustomTemplateAd, p1)
			}
		)
	}

	private fun onPromotedStoryboardLoaded(
		adObservable: Subject<AdManager.PendingAd>,
		adHolder: AdManager.PendingAd,
		numColumns: Int,
		itemsBetweenPromotedAds: Int,
		nativeCustomTemplateAd: NativeCustomFormatAd) {

		AdManager.LOG.debug("DFP promoted storyboard ad loaded")

		val fsaUnitID = nativeCustomTemplateAd.getText("FSAUnitsID")?.toString()?.sanitizeAdText();
		val storyBoard = nativeCustomTemplateAd.getText("StoryBoard")?.toString()?.sanitizeAdText();
		val lineItemId = nativeCustomTemplateAd.getText("LineItemID")?.toString()?.sanitizeAdText();
		val filterID = nativeCustomTemplateAd.getText("Filter")?.toString()?.sanitizeAdText();
		val lang = nativeCustomTemplateAd.getText("Lang")?.toString()?.sanitizeAdText();

		AdManager.LOG.debug("Promoted storyboard data: $storyBoard [Line Item ID]: $lineItemId [filter]: $filterID [lang]: $lang")

		// A missing, _ or blank StoryBoard fails the request at once, and no fetch is made.
		if (storyBoard.isNullOrBlank()) {
			adObservable.onError(IllegalStateException("Invalid Promoted storyboard"))
			return
		}

		// The fetch is subscribed on the IO scheduler. The fetched item gets the template's unit
		// ID and sponsor fields before the holder is prepared and emitted. Fetch errors reach the
		// caller through doOnError, and only while a subscriber remains.
		AdRequestService.fetchPromotedAdStream(storyBoard, lineItemId, filterID, lang, 1)
			.subscribeOnIo()
			.doOnNext { promotedItem ->
				promotedItem.dfp_unit_id = fsaUnitID
				adHolder.ad.lineItemId = lineItemId
				adHolder.ad.item = bindSponsorFields(promotedItem, nativeCustomTemplateAd)
				prepareAdHolderItem(adHolder)
				adObservable.onNext(adHolder)
				adObservable.onComplete()
			}
			.doOnError {
				if (adObservable.hasObservers()) {
					adObservable.onError(it)
				}
			}
			.subscribe(NoOpObserver())
	}

	private fun onPromotedStoryboardTap(nativeCustomTemplateAd: NativeCustomFormatAd, labelId: String) {
		AdManager.LOG.debug("DFP tap on custom template, label: $labelId")
	}

	private fun withPromotedCollectionAd(
		builder: AdLoader.Builder, adHolder: AdManager.PendingAd,
		adObservable: Subject<AdManager.PendingAd>, numColumns: Int, itemsBetweenPromotedAds: Int
	): AdLoader.Builder {
		return builder.forCustomFormatAd("11863184",
			{
				onPromotedCollectionLoaded(adObservable, adHolder, numColumns, itemsBetweenPromotedAds, it)
			},
			{ nativeCustomTemplateAd, p1 ->
				onPromotedCollectionTap(nativeCustomTemplateAd, p1)
			}
		)
	}

	private fun onPromotedCollectionTap(nativeCustomTemplateAd: NativeCustomFormatAd, labelId: String) {
		AdManager.LOG.debug("DFP tap on custom template, label: $labelId")
	}

	private fun onPromotedCollectionLoaded(
		adObservable: Subject<AdManager.PendingAd>,
		adHolder: AdManager.PendingAd,
		numColumns: Int,
		itemsBetweenPromotedAds: Int,
		nativeCustomTemplateAd: NativeCustomFormatAd
	) {
		AdManager.LOG.debug("DFP promoted collection ad loaded")

		val sectionId = nativeCustomTemplateAd.getText("FSAUnitID")?.toString()?.sanitizeAdText()
		val promotedCollectionId = nativeCustomTemplateAd.getText("collection")?.toString()?.sanitizeAdText()
		val lineItemId = nativeCustomTemplateAd.getText("LineItemID")?.toString()?.sanitizeAdText()
		val filterId = nativeCustomTemplateAd.getText("Filter")?.toString()?.sanitizeAdText()
		val lang = nativeCustomTemplateAd.getText("Lang")?.toString()?.sanitizeAdText()

		AdManager.LOG.debug("Promoted Collection data: $promotedCollectionId [Line Item ID]: $lineItemId [filter]: $filterId [lang]: $lang")

		// sanitizeAdText has already turned a blank or _ collection ID into null, so this check
		// covers those values too.
		if (promotedCollectionId == null) {
			adObservable.onError(
				IllegalStateException("Invalid Promoted collection")
			)
			return
		}

		// Same flow as the storyboard fetch, but the fetched item gets presented-by fields and the
		// FSAUnitID value as its unit ID.
		AdRequestService.fetchPromotedAdStream(promotedCollectionId, lineItemId, filterId, lang)
			.subscribeOnIo()
			.doOnNext { promotedItem ->
				promotedItem.dfp_unit_id = sectionId
				adHolder.ad.lineItemId = lineItemId
				adHolder.ad.item = bindPresentedByFields(promotedItem, nativeCustomTemplateAd)
				prepareAdHolderItem(adHolder)
				adObservable.onNext(adHolder)
				adObservable.onComplete()
			}
			.doOnError {
				if (adObservable.hasObservers()) {
					adObservable.onError(it)
				}
			}
			.subscribe(NoOpObserver())
	}


	// "_" and blank values mean the field is not set in the ad template
	private fun String.sanitizeAdText(): String? {
		// Examples: _ gives null, three spaces give null, and Shop now stays Shop now.
		return if (this == "_" || isBlank()) null else this
	}

	/**
	 * Copies presented-by, advertiser, username and brand-safety fields onto the given item in
	 * place and returns that same item.
	 */
	fun bindPresentedByFields(feedItem: FeedItem, nativeCustomTemplateAd: NativeCustomFormatAd): FeedItem {
		val presentedBy = nativeCustomTemplateAd.getText("PresentedBy")?.toString()?.sanitizeAdText();
		val presentedByLogo = nativeCustomTemplateAd.getImage("logo");
		val advertiserName = nativeCustomTemplateAd.getText("advertisername")?.toString()?.sanitizeAdText();
		val username = nativeCustomTemplateAd.getText("ProfileID")?.toString()?.sanitizeAdText();
		val brandSafety = nativeCustomTemplateAd.getText("brand_safety")?.toString() == "1"

		feedItem.also {
			it.dfpNativeCustomTemplateAd = nativeCustomTemplateAd
			it.advertiserName = advertiserName
			it.presentedBy = presentedBy
			it.authorUsername = username
			it.brandSafetyAd = brandSafety
			if (presentedByLogo != null) {
				it.apply {
					// Existing render hints are kept and only headerImage is set on them; new
					// hints are created only when none exist.
					groupRenderHints = (groupRenderHints ?: FeedItemRenderHints()).also {
						it.headerImage = Image(presentedByLogo.uri.toString())
					}
				}
			}
		}
		return feedItem
	}

	/**
	 * Copies sponsor fields onto the item in place and returns it; the two logo fields store only
	 * image URIs.
	 */
	fun bindSponsorFields(feedItem: FeedItem, nativeCustomTemplateAd: NativeCustomFormatAd): FeedItem {
		val presentedBy = nativeCustomTemplateAd.getText("Presentedby")?.toString()?.sanitizeAdText();
		val sponsoredUrl = nativeCustomTemplateAd.getText("SponsorURL")?.toString()?.sanitizeAdText();
		val sponsoredBy = nativeCustomTemplateAd.getText("SponsorName")?.toString()?.sanitizeAdText();
		val sponsoredItemLogoImageUrl = nativeCustomTemplateAd.getImage("Logo")?.uri;
		val sponsoredItemLogoImageLightModeUrl = nativeCustomTemplateAd.getImage("logolightmode")?.uri;
		// Each flag is true only when the text is exactly 1; _ or blank becomes null, which gives
		// false.
		val isSponsoredByBrand = nativeCustomTemplateAd.getText("Sponsored")?.toString()?.sanitizeAdText() == "1";
		val isSponsoredClickout = nativeCustomTemplateAd.getText("Sponsorurlclickout")?.toString()?.sanitizeAdText() == "1";

		feedItem.apply {
			dfpNativeCustomTemplateAd = nativeCustomTemplateAd
			this.sponsoredBy = sponsoredBy
			this.presentedBy = presentedBy
			sponsorUrl = sponsoredUrl
			sponsoredItemLogoImageUrlDarkMode = sponsoredItemLogoImageUrl
			sponsoredItemLogoImageUrlLightMode = sponsoredItemLogoImageLightModeUrl
			this.isSponsoredByBrand = isSponsoredByBrand
			isSponsoredUrlClickout = isSponsoredClickout
		}
		return feedItem
	}

	@JvmStatic
	fun fetchAmazonBids(): Observable<Map<String, Any>> {
		// Each subscription sends a new DTB bid request, and AmazonBidListener drives the emitter.
		return Observable.create<Map<String, Any>> {
			requestAmazonBid(it)
		}
	}

	private fun requestAmazonBid(emitter: ObservableEmitter<Map<String, Any>>) {
		// send off the bid request
		val dtbAdRequest = DTBAdRequest()
		// The us_privacy target is added only when a CCPA consent string exists.
		ConsentHelper.ccpaConsent?.let {
			dtbAdRequest.putCustomTarget("us_privacy", it)
		}
		// The slot is chosen by isBriefingPlus, and the bid is requested for a single 300x250
		// size.
		val slotUUID = if (FlipboardManager.instance.isBriefingPlus) {
			"YOUR_AMAZON_SLOT_UUID"
		} else {
			"YOUR_AMAZON_SLOT_UUID_ALT"
		}
		dtbAdRequest.setSizes(DTBAdSize(300, 250, slotUUID))
		dtbAdRequest.loadAd(AmazonBidListener(emitter))
	}

	private fun buildAdWrapperItem(item: FeedItem, ad: AdManager.PendingAd): FeedItem {
		// Hides the inner item's caret, then wraps the item; the wrapper copies the inner item's
		// id instead of building one from ad_id.
		item.hideCaretIcon = true
		return FeedItem().apply {
			type = "native-ad"
			refersTo = item
			id = item.id
			adHolder = ad
			dfpNativeCustomTemplateAd = item.dfpNativeCustomTemplateAd
		}
	}

	private fun buildAdRequest(
		neighboringUrls: List<String>,
		extraTargeting: Map<String, Any>?
	): AdManagerAdRequest {
		val adRequestBuilder = AdManagerAdRequest.Builder()
		// Null targeting is treated as empty. Collection values become string lists and every
		// other value a single string, so {tags: [a, b], udid: x} adds tags=[a, b] and udid=x.
		val targeting = extraTargeting ?: emptyMap()
		targeting.forEach { (key, value) ->
			if (value is Collection<*>) {
				val list = value.map { it.toString() }
				adRequestBuilder.addCustomTargeting(key, list)
			} else {
				adRequestBuilder.addCustomTargeting(key, value.toString())
			}
		}
		(targeting["udid"] as? String)?.let {
			// A String udid is also sent as the publisher-provided ID; a udid of any other type is
			// used only as targeting.
			adRequestBuilder.setPublisherProvidedId(it)
		}
		AdManager.LOG.debug("DFP request info: Targeting key/values: ${targeting.entries.joinToString(transform = { (key, value) -> "$key: $value" })}")

		AdManager.LOG.log("[GAM Request] Neighboring URLs ${neighboringUrls.joinToString()}")

		// Neighboring URLs are always set, even when the list is empty.
		adRequestBuilder.setNeighboringContentUrls(neighboringUrls)
		return adRequestBuilder.build()
	}

	private fun onNativeAdLoaded(adHolder: AdManager.PendingAd, adObservable: Subject<AdManager.PendingAd>, unifiedNativeAd: NativeAd) {
		// The video label is used only in the log line.
		val adMediaType = if (unifiedNativeAd.mediaContent?.hasVideoContent() == true) "native video ad" else "native ad"
		AdManager.LOG.debug("DFP unified request $adMediaType loaded from adapter: ${unifiedNativeAd.responseInfo?.mediationAdapterClassName ?: ""}")

		// Empty string when the response has no info.
		adHolder.ad.mediationAdapterClassName = unifiedNativeAd.responseInfo?.mediationAdapterClassName ?: ""
		adHolder.ad.item = buildNativeAdItem(unifiedNativeAd, adHolder)

		adObservable.onNext(adHolder)
		adObservable.onComplete()
	}

	/**
	 * Same two-level shape as buildCustomTemplateItem, but built from a NativeAd. Only the first
	 * image is used, and only when it has a URI.
	 */
	private fun buildNativeAdItem(unifiedNativeAd: NativeAd, holder: AdManager.PendingAd): FeedItem {
		val syntheticNativeAdItem = FeedItem().apply {
			id = "synthetic-dfp-native-ad-" + unifiedNativeAd.hashCode()
			type = "native-adx"
			dfpUnifiedNativeAd = unifiedNativeAd
			title = unifiedNativeAd.headline?.sanitizeAdText()
			strippedExcerptText = unifiedNativeAd.body?.sanitizeAdText()
			authorDisplayName = unifiedNativeAd.advertiser?.sanitizeAdText()
			callToActionText = unifiedNativeAd.callToAction?.sanitizeAdText()

			val mainImage = unifiedNativeAd.images.firstOrNull()
			if (mainImage?.uri != null) {
				image = Image(mainImage.uri.toString()).also {
					it.setDrawable(mainImage.drawable)
					it.original_width = mainImage.drawable?.intrinsicWidth ?: 0
					it.original_height = mainImage.drawable?.intrinsicHeight ?: 0
				}
			}
			adHolder = holder
		}

		// the item that holds it all together
		return FeedItem().apply {
			type = "native-ad"
			refersTo = syntheticNativeAdItem
			id = "ad-${holder.ad.ad_id}"
			dfpUnifiedNativeAd = unifiedNativeAd
			adHolder = holder
		}
	}

	private fun buildNativeAdOptions(): NativeAdOptions {
		// Requests custom video controls for native video ads.
		return NativeAdOptions.Builder().setVideoOptions(VideoOptions.Builder().setCustomControlsRequested(true).build()).build()
	}

	private fun withNativeAd(builder: AdLoader.Builder, ad: AdManager.PendingAd, adObservable: Subject<AdManager.PendingAd>) =
		builder.forNativeAd { onNativeAdLoaded(ad, adObservable, it) }


	fun prepareAdHolderItem(adHolder: AdManager.PendingAd) {
		// Links the item to its holder. Group items link each child and stay unwrapped; other
		// items are wrapped unless they are video, mraid or mraid-adx. adHolder is set on the
		// inner item before wrapping, so the wrapped item still points back at the holder.
		adHolder.ad.item?.let { item ->
			item.adHolder = adHolder
			if (item.isGroup) {
				item.items?.forEach { it.adHolder = adHolder }
			} else if (!item.isVideoAd && !item.isMraidAd && !item.isMraidAdx) {
				adHolder.ad.item = buildAdWrapperItem(item, adHolder)
			}
		}
	}

	/**
	 * Returns the first dfp unit that has a unit_id, or null when no unit qualifies.
	 */
	@JvmStatic
	fun findDfpAdUnit(adHints: AdHints): AdUnit? = adHints.units.find { it.type == "dfp" && it.unit_id != null }
}
