/*
 * Group-header entry that exposes a franchise's title, flattened subtitle and section link.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem

class FranchiseHeaderItem(
    val franchiseItem: FranchiseItem<FeedItem>
) : PackageItem(ViewType.GROUP_HEADER, false, true, false) {
    val title = franchiseItem.title
    /**
     * \R+ collapses each run of line breaks into one space, so "a\r\n\nb" becomes "a b".
     */
    val subtitle = franchiseItem.subtitle?.replace("\\R+".toRegex(), " ")
    private val link: ValidSectionLink? = franchiseItem.sectionLink
}
