/*
 * Helpers that walk collections of PackageItem by runtime type: counting the feed entries they
 * hold, running an action over those entries and flattening them into FeedItem lists. resolveStyle
 * settles an undefined item size. Each when checks types in a fixed order, so an item matching an
 * earlier branch never reaches a later one, and unmatched types count zero and add nothing.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import ads.FullBleedImageChecker
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.FeedEntry
import flipboard.model.FeedItem
import flipboard.model.toValidItem

// An undefined size becomes full page when the image allows it, else the default size
internal fun resolveStyle(
    entry: FeedEntry<FeedItem>,
    image: ValidImage?,
    style: FeedEntry.ItemSize,
    width: Int,
    height: Int
): FeedEntry.ItemSize {
    // Any size other than Undefined is returned unchanged, so FullBleedImageChecker runs only for
    // undefined entries.
    return when(style) {
        FeedEntry.ItemSize.Undefined -> {
            if (FullBleedImageChecker.isFullBleed(entry, image, width, height)) {
                FeedEntry.ItemSize.FullPage
            } else {
                ViewTypes.defaultSize
            }
        }

        else -> style
    }
}

fun Collection<PackageItem>.countItems(): Int {
    // Example: one cover provider with 3 cover items plus two item cards gives 3 + 1 + 1 = 5.
    return sumOf {
        it.countItemsIn()
    }
}

fun PackageItem.countItemsIn(): Int {
    return when (this) {
        is CoverItemsProvider -> coverItems.size
        is ItemCardViewHolder<*> -> 1
        else -> 0
    }
}

/**
 * For cover providers index acts as a count: take(index) runs action on the first index cover
 * items, so 0 runs none and a value past the end runs all; the other branches ignore index.
 */
fun PackageItem.forEachItemAt(index: Int, action: (FeedEntry<FeedItem>) -> Unit) {
    when (this) {
        is CoverItemsProvider -> coverItems.take(index).forEach(action)
        is ItemCardViewHolder<*> -> action.invoke(item)
        is StoryboardAdItem -> {
            // The ad's feed item reaches action only when toValidItem returns non-null.
            this.feedItem.toValidItem()?.let { action.invoke(it) }
        }
        else -> Unit
    }
}


/**
 * Convert all the items into feed-items
 * @return A complete list of the feed items available
 */
fun Collection<PackageItem>.collectFeedItems(): List<FeedItem> {
    val list = ArrayList<FeedItem>()
    for (pi in this) {
        // CoverPackageItem and FranchiseCarouselItem reach their own branches only when they are
        // neither a CoverItemsProvider nor an ItemCardViewHolder.
        when (pi) {
            is CoverItemsProvider -> {
                pi.coverItems.map { it.feedItem }.let {
                    list.addAll(it)
                }
            }
            is ItemCardViewHolder<*> -> {
                list.add(pi.item.feedItem)
            }
            is CoverPackageItem -> {
                list.add(pi.coverItem.feedItem)
            }
            is FranchiseCarouselItem -> {
                pi.coverItems.forEach {
                    list.add(it.feedItem)
                }
            }
            else -> Unit
        }
    }
    return list
}
