/*
 * Package item for an MRAID ad whose view type and full-bleed flag both come from the ad item's
 * isMraidFullBleed, so full-bleed ads get the full-page view type.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import flipboard.service.AdManager

class MraidAdItem(adHolder: AdManager.PendingAd) : AdPackageItem<AdManager.PendingAd>(MraidAdFactory.selectType(adHolder), adHolder, MraidAdFactory.isFullBleed(adHolder)) {

    companion object MraidAdFactory {
        fun selectType(adHolder: AdManager.PendingAd):ViewTypes.ViewType {
            return if (isFullBleed(adHolder)) {
                ViewTypes.ViewType.AD_MRAID_FULL_PAGE
            } else {
                ViewTypes.ViewType.AD_MRAID
            }
        }

        /**
         * Read straight from adHolder.ad.item on every call, so the type and the flag passed to
         * the base class always agree.
         */
        fun isFullBleed(adHolder: AdManager.PendingAd) : Boolean {
            return adHolder.ad.item.isMraidFullBleed
        }
    }

}
