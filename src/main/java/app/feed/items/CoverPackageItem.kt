package app.feed.items

import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import ads.TextUtils2
import flipboard.model.FeedItem
import com.flipboard.data.models.CoverEntry

/**
 * Values are read once here. The item is not full width (unless a subclass overrides
 * isFullWidth) and has no dividers.
 */
abstract class CoverPackageItem(viewType: PackageItemType.ViewTypes.ViewType, val coverItem: CoverEntry<FeedItem>) :
        PackageItem(viewType, false, false, false), PackageMarker {
    val image: ValidImage? = coverItem.image
    val title: String? = coverItem.title
    val description: String? = coverItem.description
    val sectionLink: ValidSectionLink? = coverItem.sectionLink
    val fallbackImage: ValidImage? = coverItem.fallbackImage
    /**
     * Uses the explicit URL first, then the image's URL, then builds one from the image path. It
     * is null when none exist.
     */
    val imageUrl: String? = coverItem.imageUrl
            ?: coverItem.image?.url
            ?: coverItem.image?.path?.let { TextUtils2.toImageUrl(it) }
}
