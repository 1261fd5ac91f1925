/*
 * Small lookups on feed items: unwrapping an activity item to the item it refers to, and turning
 * an item's embedded section into the user's Section object.
 */
package ads

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

object FeedItemHelper {

    /**
     * If the item is an activity item, returns the item it refers to (if any).
     */
    fun unwrapActivityItem(item: FeedItem): FeedItem {
        return if (item.isActivityItem) {
            item.refersTo ?: item
        } else {
            item
        }
    }

    fun resolveSection(item: FeedItem): Section? {
        // Null when the item carries no section. Otherwise the user's getOrCreateSection receives
        // that section's remote id, feed type, title, service and original image URL.
        return item.section?.let { apiSection ->
            FlipboardManager.getInstance().user.getOrCreateSection(
                apiSection.remoteid,
                apiSection.feedType,
                apiSection.title,
                apiSection.service,
                apiSection.image?.originalURL,
                false
            )
        }
    }
}
