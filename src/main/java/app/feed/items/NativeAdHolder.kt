/*
 * Builds and binds native ad rows. The factory inflates a SectionItemView. When isDfpWithAdMob is
 * set, it also wraps that view in a NativeAdView, and the wrapper becomes the holder's root;
 * otherwise the content view is the root. Padding goes on whichever view is the root. bind takes
 * the pending ad from the item, hands the unified native ad to the wrapper if there is one,
 * reports the view, binds the content, and routes click and verification session callbacks to the
 * event listener.
 */
package app.feed.items

import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAdView
import flipboard.gui.section.item.SectionItemView
import flipboard.service.AdManager
import flipboard.service.Section
import app.res.Dimens2
import app.res.Layouts

class NativeAdHolder private constructor(private val contentView: SectionItemView, nativeAdView: NativeAdView?, private val eventHandler: AdEvents.AdEventListener) : ItemViewHolder(nativeAdView ?: contentView) {
    private val nativeAdView = nativeAdView

    override fun bind(packageItem: PackageItem, section: Section) {
        // The unchecked cast requires the bound item to be an AdPackageItem carrying a PendingAd.
        val ad = (packageItem as AdPackageItem<AdManager.PendingAd>).adHolder.ad
        val item = ad.item
        // An ad item without refersTo is skipped entirely, so no view event, binding or listener
        // happens for it.
        val refersTo = item.refersTo ?: return
        val dfpUnifiedNativeAd = item.dfpUnifiedNativeAd

        if (dfpUnifiedNativeAd != null) {
            nativeAdView?.setNativeAd(dfpUnifiedNativeAd)
        }

        // Fires on every bind, including rebinding a recycled holder to the same ad.
        eventHandler.onAdViewed(ad, itemView)
        contentView.bindItem(item, section)

        // A click listener is attached here only when there is no NativeAdView wrapper and the ad
        // is not a custom template ad. In the other cases this code attaches none.
        if (nativeAdView == null && !refersTo.isDfpCustomTemplateAd) {
            contentView.setOnClickListener {
                eventHandler.onAdClicked(ad)
            }
        }

        contentView.setOnSessionBegun {
            eventHandler.onVerificationSessionBegun(ad)
        }

        contentView.setOnSessionEnded {
            eventHandler.onVerificationSessionEnded(ad)
        }
    }

    companion object {
        fun createAdHolder(parent: ViewGroup, adEventHandler: AdEvents.AdEventListener, isDfpWithAdMob: Boolean, darkMode: Int?): NativeAdHolder {
            val horizontalPadding = parent.context.resources.getDimensionPixelSize(Dimens2.ad_item_padding)
            val verticalPadding = parent.context.resources.getDimensionPixelSize(Dimens2.ad_item_padding_top)
            val contentView = SectionItemView.create(parent.context, Layouts.native_ad_item, useAdComments = true, integer = darkMode)

            if (!isDfpWithAdMob) {
                // Without the wrapper, the content view is the root, so it gets the padding. The
                // bottom edge reuses the horizontal value.
                contentView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, horizontalPadding)
            }

            val nativeAdView = if (isDfpWithAdMob) {
                (contentView.createNativeAdView()).apply {
                    // With the wrapper, the padding moves to the wrapper and the content view is
                    // left unpadded, so the padding is not applied twice.
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, horizontalPadding)
                }
            } else null

            return NativeAdHolder(contentView, nativeAdView, adEventHandler)
        }
    }
}
