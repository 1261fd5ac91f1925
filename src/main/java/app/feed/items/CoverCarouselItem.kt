/*
 * Wraps a list of cover entries as a carousel row and exposes them both as they came and sorted by
 * image area. The sorted list is built once, when the item is constructed. The companion's check
 * decides which entry kinds may be placed in a carousel, and callers presumably filter with it
 * before building the row.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import com.flipboard.data.models.AudioItem
import com.flipboard.data.models.BlockItem
import com.flipboard.data.models.CardItem
import com.flipboard.data.models.CollectionItem
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import com.flipboard.data.models.LinkItem
import com.flipboard.data.models.SectionItem
import flipboard.model.FeedItem

class CoverCarouselItem(private val items: List<FeedEntry<FeedItem>>) : PackageItem(ViewType.ITEM_HOME_CAROUSEL_COVER, true, false, false), PackageMarker,
    CoverItemsProvider, AdSlotRow {

    /**
     * Computed once, at construction: each entry is wrapped in a CoverItemHolder and the list is
     * sorted by ImageAreaComparator, so the largest image comes first.
     */
    val sortedItems = coverItems.map(::CoverItemHolder).sortedWith(ImageAreaComparator())
    override var isSelected: Boolean = false

    override val coverItems: List<FeedEntry<FeedItem>> get() = items

    // Orders items by image area, largest first
    class ImageAreaComparator : Comparator<CoverItemHolder> {
        override fun compare(first: CoverItemHolder, second: CoverItemHolder): Int {
            // An entry without an image counts as area 0, so it sorts after every entry that has
            // one.
            val secondArea = second.image?.let { it.width * it.height } ?: 0
            val firstArea = first.image?.let { it.width * it.height } ?: 0

            // The operands are reversed to sort in descending order. Example: first is 100x50
            // (5000) and second is 80x80 (6400), so this returns a positive value and second sorts
            // ahead of first.
            return secondArea.compareTo(firstArea)
        }
    }

    companion object {
        /**
         * True for the seven listed entry kinds and false for any other FeedEntry.
         */
        fun isCarouselEligible(item: FeedEntry<FeedItem>): Boolean {
            return (item is CollectionItem<*>
                    || item is AudioItem<*>
                    || item is FeedItemWrapper<*>
                    || item is BlockItem<*>
                    || item is SectionItem<*>
                    || item is LinkItem<*>)
                    || item is CardItem<*>
        }
    }
}
