package app.feed.items

import flipboard.model.FeedItem

import com.flipboard.data.models.FranchiseItem

/**
 * "See more" item.
 * @param franchise respective franchise item for this item
 */
class SeeMoreItem(
        val franchise: FranchiseItem<FeedItem>
) : PackageItem(PackageItemType.ViewTypes.ViewType.SEE_MORE,
        false,
        true,
        true), Clickable, Selectable {
    /**
     * A see-more item is always clickable, regardless of the franchise.
     */
    override val isClickable: Boolean = true
    override var isSelected: Boolean = false
}
