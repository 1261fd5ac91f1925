/*
 * Builds the display model for a video card from a wrapped feed item. It picks a video view type
 * from the requested size and copies the title, quality, section link, display name and at most
 * one non-excluded image.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import app.util.nullIfBlank
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import flipboard.model.FeedItem

class VideoItem(
    item: FeedItemWrapper<FeedItem>,
    size: FeedEntry.ItemSize,
    selectable: Boolean
) : ItemCardViewHolder<FeedItemWrapper<FeedItem>>(mapVideoSize(size), item, selectable, false) {
    val displayName: String?
    val title: String?
    val highQuality: Boolean
    val images: List<ValidImage>?
    val sectionLink: ValidSectionLink?

    companion object {
        private fun mapVideoSize(size: FeedEntry.ItemSize): ViewType {
            // Undefined is replaced by the default size. Large and FullPage both map to the medium
            // video type, so FullPage gives ITEM_VIDEO_MEDIUM.
            return when (size.takeIf { it != FeedEntry.ItemSize.Undefined } ?: PackageItemType.ViewTypes.defaultSize) {
                FeedEntry.ItemSize.Small -> ViewType.ITEM_VIDEO_SMALL
                FeedEntry.ItemSize.Medium -> ViewType.ITEM_VIDEO_MEDIUM
                FeedEntry.ItemSize.Large -> ViewType.ITEM_VIDEO_MEDIUM
                FeedEntry.ItemSize.FullPage -> ViewType.ITEM_VIDEO_MEDIUM
                else -> error("Undefined size not handled!")
            }
        }
    }

    init {
        val knownImage = item.image?.takeUnless(ValidImage::isExcluded)
        title = item.title
        highQuality = item.quality == "high"
        sectionLink = item.sectionLink
        // Falls back to the item's own name when the link has no usable title
        displayName = sectionLink?.title?.nullIfBlank() ?: item.displayName?.nullIfBlank()
        // A missing or excluded image leaves images null rather than an empty list.
        images = knownImage?.let { listOf(it) }
    }
}
