/*
 * Feed card model for a recommended-magazines row, holding the franchise item that frames it and
 * the section items it shows at full width.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem

class FollowDiscoveryItem(
    val franchiseItem: FranchiseItem<FeedItem>,
    val sectionItems: List<SectionItem>,
) : PackageItem(
    type = ViewTypes.ViewType.RECOMMENDED_MAGAZINES_CARD,
    fullWidth = true,
    topDivider = true,
    bottomDivider = true,
)
