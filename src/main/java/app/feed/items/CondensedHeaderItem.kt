package app.feed.items

import com.flipboard.data.models.CoverEntry
import flipboard.model.FeedItem

/**
 * The compact header of a package section, used when the item the cover features comes right
 * after it and shows the picture itself.
 */
class CondensedHeaderItem(coverItem: CoverEntry<FeedItem>) :
    CoverPackageItem(PackageItemType.ViewTypes.ViewType.FEED_HEADER_PACKAGE_CONDENSED, coverItem) {
    val isVerified: Boolean = coverItem.feedItem.verifiedType != null

    /**
     * Only a cover that links to its author can offer to follow the author.
     */
    val isFollowable: Boolean = coverItem.link != null
}
