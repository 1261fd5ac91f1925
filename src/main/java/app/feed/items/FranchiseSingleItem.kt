package app.feed.items

import com.flipboard.data.models.FranchiseChild
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem

/**
 * A franchise with a single child, shown as one card under the franchise's title.
 */
class FranchiseSingleItem(
    val franchiseItem: FranchiseItem<FeedItem>,
    val child: FranchiseChild<FeedItem>
) : PackageItem(PackageItemType.ViewTypes.ViewType.FRANCHISE_SINGLE, false, true, true), CoverItemsProvider {
    val title: String? = franchiseItem.title

    override val coverItems: List<FranchiseChild<FeedItem>> get() = listOf(child)
}
