package app.feed.items

import com.flipboard.data.models.BlockItem
import com.flipboard.data.models.CollectionItem
import com.flipboard.data.models.ContentItem
import com.flipboard.data.models.CoverEntry
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import com.flipboard.data.models.FranchiseItem
import com.flipboard.data.models.ImageEntry
import com.flipboard.data.models.ItemEntry
import com.flipboard.data.models.ItemWrapper
import com.flipboard.data.models.StatusEntry
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.service.Section

/**
 * Turns one feed entry into the row that shows it.
 */
object RowFactory {

    /**
     * Returns the row for [entry], or null for entries the feed has no row for (links without
     * text or picture, app cards, ads inside the feed, groups without entries).
     *
     * A cover becomes the header of its section: a magazine header in magazines; in package
     * sections the condensed header when [mainItemChanged] says the featured item follows right
     * after it, else the full header; the today header elsewhere. Rows of a [group] are drawn as
     * one tappable group. [order] numbers the row; [width] and [height] are the space a row has,
     * which decides whether an entry of undefined [size] fills the page.
     */
    fun create(
        size: FeedEntry.ItemSize,
        entry: FeedEntry<FeedItem>,
        section: Section,
        parentSection: Section?,
        feedConfig: NglFeedConfig?,
        width: Int,
        height: Int,
        group: FranchiseItem<FeedItem>?,
        order: Int?,
        mainItemChanged: Boolean
    ): PackageItem? {
        val inGroup = group != null
        return when (entry) {
            is CoverEntry -> when {
                section.isMagazine -> MagazineHeaderItem(entry, false)
                section.isPackage -> if (mainItemChanged) CondensedHeaderItem(entry) else HeaderPackageItem(entry)
                else -> TodayHeaderItem(entry)
            }
            is StatusEntry -> StatusPackageItem(entry, entry.embedded, size, order, inGroup)
            is ImageEntry -> ImageItem(entry, size, inGroup, width, height)
            // Videos of video services are wrappers too
            is FeedItemWrapper -> VideoItem(entry, size, inGroup)
            is ItemEntry -> StoryboardItem(entry, inGroup)
            is ItemWrapper -> SectionItem(entry, inGroup)
            // Audio entries are content items
            is ContentItem, is CollectionItem, is BlockItem -> PostItem(entry, size, order, inGroup, width, height)
            else -> null
        }
    }
}
