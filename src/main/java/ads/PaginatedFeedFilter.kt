package ads

import flipboard.gui.section.Group
import flipboard.model.FeedItem
import flipboard.util.FeedItemFilters

/**
 * Filters a stream of feed items about to be rendered into the last regular group,
 * dropping ads that are not brand-safe next to the other items.
 */
fun Sequence<FeedItem>.paginateFeedItems(precedingGroups: MutableList<Group>): Sequence<FeedItem> {
    // Shared by every item of one pass. The sequence is lazy, so this holds only the earlier items
    // that reached onEach, in order. Iterate the result once; a second pass starts with this state
    // already filled.
    val paginatedItems = mutableListOf<FeedItem>()
    // Overwritten by each ad carrying brand safety keys, so it holds the latest such ad seen so
    // far.
    var firstUnsafeAd: FeedItem? = null
    // find the group these items will be rendered to
    val regularTargetGroup = precedingGroups.lastOrNull { it.pageType == Group.PageType.REGULAR }

    return filter { FeedItemFilters.matchesGroup(it, regularTargetGroup) }
        // a group item is kept only if all of its children are in the group
        .filter { if (it.isGroup) it.items?.all { child -> FeedItemFilters.isInGroup(child, regularTargetGroup) } == true else FeedItemFilters.isInGroup(it, regularTargetGroup) }
        .onEach {
            // Items are recorded before the brand-safety filter runs, so keyed ads never enter the
            // list.
            if (it.adHolder?.brandSafetyKeys != null) {
                firstUnsafeAd = it
            } else {
                // all other items besides ads with brand safety keys
                paginatedItems.add(it)
            }
        }
        // Check if the current FeedItem (item) is brand safe
        .filter { item ->
            val safetyKeys = item.adHolder?.brandSafetyKeys
            // is an ad with brand safety keys?
            if (item.adHolder != null && safetyKeys != null) {
                // check to see if the ad is brand-safe for ALL cards before it
                paginatedItems.all { FeedItemFilters.isBrandSafe(it, item.adHolder!!.ad, safetyKeys) }
            } else {
                // brand safety keys of the unsafe ad seen earlier
                val unsafeAdContent = firstUnsafeAd?.adHolder?.brandSafetyKeys
                // check to see if we've seen an unsafe ad earlier in the page
                val unsafeAd = firstUnsafeAd?.flintAd
                // Items pass when no keyed ad has been seen yet; otherwise they must be brand-safe
                // for that ad.
                !(unsafeAd != null &&
                        unsafeAdContent != null &&
                        !FeedItemFilters.isBrandSafe(item, unsafeAd, unsafeAdContent))
            }
        }
}
