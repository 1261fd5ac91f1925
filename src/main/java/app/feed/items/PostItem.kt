/*
 * Builds the display model for a post card from a feed entry of one of four kinds: content,
 * collection, block or wrapped item. The constructor first picks the images and a resolved size,
 * and that size chooses the view type and the full-page flag passed to the parent. init then pulls
 * the title, subtitle, section link, quality and display name from the entry by kind. Any other
 * entry kind throws in the image getter or in init.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import app.util.nullIfBlank
import app.util.nullIfEmpty
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.data.models.BlockItem
import com.flipboard.data.models.CollectionItem
import com.flipboard.data.models.ContentItem
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import flipboard.model.FeedItem

class PostItem(
    item: FeedEntry<FeedItem>,
    size: FeedEntry.ItemSize,
    val position: Int?,
    selectable: Boolean,
    screenWidth: Int,
    availableHeight: Int,
    val images: List<ValidImage>? = item.imageList,
    resolvedSize: FeedEntry.ItemSize = resolveStyle(item, images?.firstOrNull(), size, screenWidth, availableHeight)
) : ItemCardViewHolder<FeedEntry<FeedItem>>(postTypeFor(resolvedSize), item, selectable, resolvedSize == FeedEntry.ItemSize.FullPage) {
    val title: String?
    val subtitle: String?
    val sectionLink: ValidSectionLink?
    val highQuality: Boolean
    val displayName: String?
    private var selected: Boolean = false

    companion object {
        /**
         * Maps the four defined sizes one to one. Any other value, such as Undefined, throws
         * IllegalStateException.
         */
        fun postTypeFor(size: FeedEntry.ItemSize): ViewType {
            return when (size) {
                FeedEntry.ItemSize.Small -> ViewType.ITEM_POST_SMALL
                FeedEntry.ItemSize.Medium -> ViewType.ITEM_POST_MEDIUM
                FeedEntry.ItemSize.Large -> ViewType.ITEM_POST_LARGE
                FeedEntry.ItemSize.FullPage -> ViewType.ITEM_POST_FULL_PAGE
                else -> error("Undefined size not handled!")
            }
        }

        /**
         * Collections and blocks keep at most three images, so five images become the first three.
         * An empty collection list turns into null, while a block can still yield an empty list.
         * An excluded image on a wrapped item gives null.
         */
        private val FeedEntry<FeedItem>.imageList: List<ValidImage>?
            get() = when (this) {
                is ContentItem -> image?.let { listOf(it) }
                is CollectionItem -> images?.take(3)?.nullIfEmpty()
                is BlockItem -> images.take(3)
                is FeedItemWrapper -> image?.takeUnless(ValidImage::isExcluded)?.let { listOf(it) }
                else -> error("Invalid item type for ${PostItem::class.java.simpleName}")
            }
    }

    init {
        // Content items join kicker and credit with " - ", so "A" and "B" give "A - B".
        title = when (item) {
            is ContentItem -> listOf(item.kicker, item.credit).joinToString(separator = " - ")
            is CollectionItem -> item.title
            is FeedItemWrapper -> item.title
            is BlockItem -> item.title
            else -> error("Invalid item type for ${PostItem::class.java.simpleName}")
        }

        subtitle = when (item) {
            is ContentItem -> item.subtitle
            is CollectionItem -> item.subtitle
            is BlockItem -> item.subtitle
            is FeedItemWrapper -> null
            else -> error("Invalid item type for ${PostItem::class.java.simpleName}")
        }

        sectionLink = when (item) {
            is ContentItem -> item.sectionLink
            is CollectionItem -> item.sectionLink
            is BlockItem -> item.sectionLink
            is FeedItemWrapper -> item.sectionLink
            else -> error("Invalid item type for ${PostItem::class.java.simpleName}")
        }
        // This is an exact, case-sensitive match, so any other quality value, including null,
        // counts as not high.
        highQuality = item.quality == "high"
        // Falls back to the item's own name when the link has no usable title
        displayName = sectionLink?.title?.nullIfBlank() ?: item.displayName?.nullIfBlank()
    }

    override var isSelected: Boolean
        get() = this.selected
        set(selected) {
            this.selected = selected
        }
}
