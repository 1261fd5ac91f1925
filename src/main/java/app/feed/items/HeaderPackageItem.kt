package app.feed.items

import com.flipboard.data.models.CoverEntry
import flipboard.model.FeedItem

/**
 * The full header of a package section: cover picture, title, author and description.
 */
class HeaderPackageItem(coverItem: CoverEntry<FeedItem>) :
    CoverPackageItem(PackageItemType.ViewTypes.ViewType.FEED_HEADER_PACKAGE, coverItem) {

    /**
     * The corner brackets frame the cover picture, so they are hidden when there is none.
     */
    val isBracketHidden: Boolean = image == null

    /**
     * The author can be followed only when the cover links to the author's section.
     */
    fun canFollowAuthor(): Boolean = coverItem.link != null
}
