/*
 * Carousel card model that takes its title and text from the franchise item's customizer and hands
 * its feed entries out through CoverItemsProvider.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem

class FranchiseCarouselItem(
    franchiseItem: FranchiseItem<FeedItem>,
    private val items: List<FeedEntry<FeedItem>>
) : PackageItem(
    type = ViewTypes.ViewType.FRANCHISE_CAROUSEL,
    fullWidth = false,
    topDivider = true,
    bottomDivider = true,
), CoverItemsProvider {

    val title: String?
    val text: String?

    init {
        // A missing customizer or customizations leaves both title and text null.
        val customizer = franchiseItem.feedItem.customizer
        title = customizer?.customizations?.title
        text = customizer?.customizations?.text
    }

    override val coverItems: List<FeedEntry<FeedItem>> get() = items
}
