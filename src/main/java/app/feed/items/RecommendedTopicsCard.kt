/*
 * Card model for recommended topics that pairs a franchise item with its section items, shown at
 * full width with dividers above and below.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem

class RecommendedTopicsCard(
    val franchiseItem: FranchiseItem<FeedItem>,
    private val sectionItems: List<SectionItem>
) : PackageItem(
    type = ViewType.RECOMMENDED_TOPICS_CARD,
    fullWidth = true,
    topDivider = true,
    bottomDivider = true,
)
