package flipboard.service

import flipboard.model.FeedItem

/** The items of a feed in reading order, as one flat list. */
object FeedItemIndex {

    /**
     * [items] in order, each followed by its own items when [withChildren]; ad items are left out
     * unless the feed [isSponsored] (a sponsor's feed is its ad).
     */
    @JvmStatic
    fun build(items: List<FeedItem>, withChildren: Boolean, isSponsored: Boolean): List<FeedItem> {
        val result = ArrayList<FeedItem>()
        for (item in items) {
            if (!isSponsored && item.flintAd != null) {
                continue
            }
            result.add(item)
            if (withChildren) {
                item.items?.let { result.addAll(it) }
            }
        }
        return result
    }
}
