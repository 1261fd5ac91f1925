package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem

class FranchiseCarouselItem(
    franchiseItem: FranchiseItem<FeedItem>,
    private val items: List<FeedEntry<FeedItem>>
) : PackageItem(
    viewType = ViewTypes.ViewType.FRANCHISE_CAROUSEL,
    fullWidth = false,
    isAdCandidate = true,
    isFullPageStyle = true,
), CoverItemsProvider {

    val title: String?
    val text: String?

    init {
        // title and text stay null when the franchise entry has no customizer or no
        // customizations.
        val customizer = franchiseItem.feedItem.customizer
        title = customizer?.customizations?.title
        text = customizer?.customizations?.text
    }

    /**
     * Returns the entries passed to the constructor, unchanged.
     */
    override fun getCoverItems(): List<FeedEntry<FeedItem>> = items
}
