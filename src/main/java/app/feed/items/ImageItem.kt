/*
 * Card model for a single image entry that settles its display size once, at construction, and
 * maps that size to a view type and a full-page flag.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import app.feed.items.PackageItemType.ViewTypes.ViewType.ITEM_IMAGE
import app.feed.items.PackageItemType.ViewTypes.ViewType.ITEM_IMAGE_FULL_PAGE
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.data.models.FeedEntry.ItemSize
import com.flipboard.data.models.ImageEntry
import flipboard.model.FeedItem

/**
 * Parameter defaults are evaluated in order, so resolvedSize sees the image chosen just before it,
 * and that one resolved size picks both the view type and the full-page flag passed to the base
 * class.
 */
class ImageItem(
    item: ImageEntry<FeedItem>,
    size: ItemSize,
    fullWidth: Boolean,
    width: Int,
    height: Int,
    val image: ValidImage = item.image,
    resolvedSize: ItemSize = resolveStyle(
        entry = item,
        image = image,
        style = size,
        width = width,
        height = height
    )
) : ItemCardViewHolder<ImageEntry<FeedItem>>(
    type = Factory.toViewType(resolvedSize),
    item = item,
    fullWidth = fullWidth,
    isFullPageStyle = resolvedSize == ItemSize.FullPage
) {

    companion object Factory {
        /**
         * Small, Medium and Large share ITEM_IMAGE, and only FullPage gets ITEM_IMAGE_FULL_PAGE;
         * any other size throws, so the item cannot be built with it.
         */
        fun toViewType(size: ItemSize) : ViewType = when (size) {
            ItemSize.Small -> ITEM_IMAGE
            ItemSize.Medium -> ITEM_IMAGE
            ItemSize.Large -> ITEM_IMAGE
            ItemSize.FullPage -> ITEM_IMAGE_FULL_PAGE
            else -> throw IllegalStateException("Undefined size not handled!")
        }
    }

    val title: String? = item.title
    val link: ValidSectionLink? = item.link
    val linkText: String? = item.linkText
    val subtitle: String? = item.subtitle
}
