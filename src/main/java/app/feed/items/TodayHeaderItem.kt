/*
 * Today-tab header item built from a section cover entry, with only a bottom divider.
 */
package app.feed.items

import flipboard.model.FeedItem
import com.flipboard.data.models.CoverEntry

class TodayHeaderItem(sectionCoverItem: CoverEntry<FeedItem>):
        PackageItem(PackageItemType.ViewTypes.ViewType.FEED_HEADER_TODAY, false, false, true) {
    private val title = sectionCoverItem.title
    val description = sectionCoverItem.description
}
