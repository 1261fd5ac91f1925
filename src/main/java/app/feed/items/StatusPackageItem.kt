/*
 * Card holder for a status entry with an optional attached feed item. The base card binds the
 * attached item, or the status itself when none is attached. The companion picks the view type
 * from that optional item, the configured size and a notes config flag.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import app.feed.items.PackageItemType.ViewTypes.ViewType
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.service.ConfigSettingsProvider
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.SectionEntry
import com.flipboard.data.models.StatusEntry

class StatusPackageItem(
    val statusItem: StatusEntry<FeedItem>,
    item: FeedEntry<FeedItem>?,
    size: FeedEntry.ItemSize,
    private val index: Int?,
    hideSectionAttribution: Boolean
) : ItemCardViewHolder<FeedEntry<FeedItem>>(StatusStyleFactory.selectStyle(size, item), item ?: statusItem, hideSectionAttribution) {

    companion object StatusStyleFactory {
        /**
         * Compose style wins when there is no item, or the item is itself a status, and
         * enableVenetiaNotes is on. A section entry gets the section style. Otherwise an Undefined
         * size falls back to the default size, and only Small maps to the small style; any other
         * size gives medium.
         */
        fun selectStyle(size: FeedEntry.ItemSize, item: FeedEntry<FeedItem>?): ViewType {
            return if ((item == null || item is StatusEntry) && ConfigSettingsProvider.config.enableVenetiaNotes) {
                ViewType.ITEM_STATUS_COMPOSE
            } else if (item is SectionEntry) {
                ViewType.ITEM_STATUS_SECTION
            } else {
                val effectiveSize = if (size == FeedEntry.ItemSize.Undefined) {
                    ViewTypes.defaultSize
                } else {
                    size
                }
                if (effectiveSize == FeedEntry.ItemSize.Small) {
                    ViewType.ITEM_STATUS_SMALL
                } else {
                    ViewType.ITEM_STATUS_MEDIUM
                }
            }
        }
    }

    /**
     * Null when no feed item is attached.
     */
    val coverItemHolder: CoverItemHolder? = item?.let { CoverItemHolder(item) }
    val statusId: String = statusItem.statusId
    /**
     * A null index gives no label; index 3 gives "3.".
     */
    val indexLabel = index?.let { "$it." }
    val sectionLinks: List<ValidSectionLink> = statusItem.sectionLinks
}
