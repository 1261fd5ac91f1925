/*
 * Keeps up to 200 recently used feed items in memory, keyed by feed id and item id joined with a
 * bar. A null feed id is left out of the key.
 */
package flipboard.service

import android.util.LruCache
import flipboard.model.FeedItem

object FeedItemCache {

    private val itemCache = LruCache<String, FeedItem>(200)

    /**
     * For example, feed f1 and item 42 give f1|42, and a null feed id gives just 42.
     */
    private fun makeKey(feedId: String?, itemId: String) =
        listOfNotNull(feedId, itemId).joinToString("|")

    fun getItem(feedId: String?, itemId: String) =
        itemCache[makeKey(feedId, itemId)]

    fun putItem(feedId: String?, item: FeedItem) {
        // Items whose id is null are skipped and never cached.
        item.id?.let { itemCache.put(makeKey(feedId, it), item) }
    }

    @JvmStatic
    fun putForSection(section: Section?, item: FeedItem) =
        putItem(section?.remoteId, item)
}
