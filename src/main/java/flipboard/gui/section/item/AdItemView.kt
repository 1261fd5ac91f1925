/*
 * Shows an ad feed item in a SectionItemView and can wrap it in a NativeAdView that starts out
 * GONE. The wrapper becomes visible only when the item view's session-begun callback runs. bind
 * stores the item, attaches any native ad and binds the item view. It then wires the click,
 * page-offset and session-begun callbacks and may start open-measurement tracking. The page-offset
 * callback and loadVerificationScripts share viewabilityTracker and pageSelected. A tracker
 * records an impression when its page is selected and is replaced by a new one when the page is
 * left.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAdView
import ads.ErrorReporter
import ads.activity
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.Section
import res.Dimens
import verification.UsageTracker

/**
 * Wraps a SectionItemView. With withNativeAdView, the exposed view is the pager's NativeAdView, which
 * takes the padding instead and stays hidden until the session begins.
 */
class AdItemView(
        private val context: Context,
        withNativeAdView: Boolean
) : SectionItem {

    /**
     * lateinit, so reading item before a bind with a non-null item throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adItem: FeedItem
    override val item: FeedItem
        get() = adItem
    private val sidePadding = context.resources.getDimensionPixelSize(Dimens.ad_item_side_padding)
    private val bottomPadding = context.resources.getDimensionPixelSize(Dimens.ad_item_bottom_padding)
    /**
     * Padding goes here only when there is no wrapper; otherwise the NativeAdView gets it, so
     * exactly one of the two views carries the side and bottom padding.
     */
    private val itemView = SectionItemView.create(context, 0, false, null).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (!withNativeAdView) {
            setPadding(sidePadding, sidePadding, sidePadding, bottomPadding)
        }
    }
    private val nativeAdView: NativeAdView? = if (withNativeAdView) {
        itemView.createNativeAdView().apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setPadding(sidePadding, sidePadding, sidePadding, bottomPadding)
            visibility = View.GONE
        }
    } else {
        null
    }
    /**
     * Callers get the wrapper when one exists, so visibility and padding are controlled on
     * whichever view is actually attached.
     */
    override val view: ViewGroup = nativeAdView ?: itemView

    /**
     * Stays null until loadVerificationScripts finds vendor scripts; the page-offset callback
     * ignores changes while it is null.
     */
    private var viewabilityTracker: UsageTracker? = null
    /**
     * Holds the last flag the page-offset callback delivered, so that only transitions act on the
     * tracker.
     */
    private var pageSelected = false
    override fun isPinned() = false

    override fun bind(section: Section?, fallbackSection: Section?, item: FeedItem?) {
        // A null item leaves every earlier binding and callback in place.
        item ?: return
        adItem = item
        // adItem is already updated here, so an item without refersTo changes item but skips all
        // view binding.
        val feedItem = item.refersTo ?: return
        adItem.dfpUnifiedNativeAd?.apply {
            nativeAdView?.setNativeAd(this)
        }
        itemView.bindItem(adItem, fallbackSection)
        // With a NativeAdView wrapper or a custom-template ad, the item view gets no click
        // listener; otherwise clicks open the ad link and log the click.
        if (nativeAdView != null || feedItem.isDfpCustomTemplateAd) {
            itemView.setOnClickListener(null)
        } else {
            itemView.setOnClickListener { onAdClick(this, fallbackSection, feedItem, it) }
        }
        // Example: the flag goes false then true, and an impression is recorded. It then goes true
        // then false: the tracker is finished and loadVerificationScripts builds a new one for the
        // next visit. Repeating the same flag does nothing.
        itemView.setOnPageOffsetChanged {
            viewabilityTracker?.let { t ->
                when {
                    !pageSelected && it -> {
                        t.recordImpression()
                    }
                    pageSelected && !it -> {
                        t.finish()
                        loadVerificationScripts()
                    }
                }
            }
            pageSelected = it
        }

        itemView.setOnSessionBegun {
            nativeAdView?.visibility = View.VISIBLE
            val ad = adItem.flintAd
            // Requires both a flint ad and a custom template ad; either one alone records nothing
            // here.
            if (ad != null && adItem.dfpNativeCustomTemplateAd != null) {
                AdManager.recordImpression(ad.getImpressionValue(), AdManager.ImpressionType.IMPRESSION, ad.impression_tracking_urls, false, ad, itemView)
            }
        }

        // For the "facebook" and "native_adx" sub_types, no tracker exists until a selected page
        // is left.
        if (!(adItem.flintAd?.sub_type == "facebook" || adItem.flintAd?.sub_type == "native_adx")) {
            loadVerificationScripts()
        }

        val customFormatId = adItem.dfpNativeCustomTemplateAd?.customFormatId
        // Open measurement starts only for custom formats whose id is not this one; a missing id
        // skips it too.
        if (customFormatId != null && customFormatId != "11863818") {
            try {
                adItem.dfpNativeCustomTemplateAd?.displayOpenMeasurement?.apply {
                    setView(view)
                    start()
                }
            } catch (e: Exception) {
                // The report appends each available asset name with its text, joined by "-",
                // followed by the format id.
                adItem.dfpNativeCustomTemplateAd?.run {
                    ErrorReporter.report(e, availableAssetNames?.joinToString("-") {
                        "$it : ${getText(it)}"
                    } + " - $customFormatId")
                }
            }

        }
    }

    private fun loadVerificationScripts() {
        // With no flint ad or no scripts, the current tracker is kept unchanged.
        val ad = adItem.flintAd ?: return
        ad.vendor_verification_scripts?.let { scripts ->
            viewabilityTracker = UsageTracker.create(itemView, context, scripts)
        }
    }

    private fun onAdClick(adItemView: AdItemView, section: Section?, feedItem: FeedItem, view: View) {
        AdManager.openAdLink(adItemView.itemView.activity, section, feedItem.flintAd, feedItem.sourceURL)
        AdManager.logAdClick(feedItem.clickValue, feedItem.clickTrackingUrls, feedItem.flintAd, false)
    }

    override fun shouldPinHeader(position: Int) = false

}
