/*
 * Wraps a magazine cover entry as a feed header, taking the full-width flag from the caller.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import com.flipboard.data.models.CoverEntry
import flipboard.model.FeedItem

class MagazineHeaderItem(coverItem: CoverEntry<FeedItem>, override val isFullWidth: Boolean): CoverPackageItem(ViewType.FEED_HEADER_MAGAZINE, coverItem)
