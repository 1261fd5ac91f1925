package flipboard.util

import flipboard.gui.section.Group
import flipboard.model.Ad
import flipboard.model.BrandSafetyKeys
import flipboard.model.FeedItem
import flipboard.service.Section

/** Checks of feed items about to be placed on a page of a section. */
object FeedItemFilters {

    /** [item] belongs to the section of [group] (any item does when there is no group or section). */
    @JvmStatic
    fun isInGroup(item: FeedItem, group: Group?): Boolean {
        val sectionId = group?.section?.remoteId ?: return true
        return item.sectionID == null || Section.sameRemoteId(item.sectionID, sectionId)
    }

    /** [item] may go on the page [group]: it belongs to its section and is not on it already. */
    @JvmStatic
    fun matchesGroup(item: FeedItem, group: Group?): Boolean =
        isInGroup(item, group) && (group == null || group.items.none { it.id != null && it.id == item.id })

    /**
     * [item] may be shown next to [ad], whose advertiser avoids the content [keys] describes: an
     * ad without brand safety needs is safe next to anything, else the item has none of the
     * tags, keywords or adjacent topics.
     */
    @JvmStatic
    fun isBrandSafe(item: FeedItem, ad: Ad, keys: BrandSafetyKeys): Boolean {
        if (ad.brandsafety.isNullOrEmpty()) {
            return true
        }
        return item.brandSafetyTags.none { it in keys.tags } &&
            item.brandSafetyKeywords.none { it in keys.keywords } &&
            item.brandSafetyAdjacentTopics.none { it in keys.adjacentTopics }
    }
}
