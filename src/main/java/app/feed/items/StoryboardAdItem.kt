/*
 * Package item for a storyboard native ad. feedItem is the item the ad refers to, or the ad item
 * itself when it refers to nothing, and tileImage is the tile image of the ad item's section, or
 * null when there is no section or no tile image.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.AdManager

class StoryboardAdItem(adHolder: AdManager.PendingAd) : AdPackageItem<AdManager.PendingAd>(ViewTypes.ViewType.AD_CONSTRUCTED_NATIVE_STORYBOARD, adHolder) {
    val feedItem: FeedItem = adHolder.ad.item.refersTo
            ?: adHolder.ad.item
    val tileImage: Image? = adHolder.ad.item.section?.tileImage
}
