package app.feed.items

import flipboard.model.FeedItem
import com.flipboard.data.models.FeedEntry

/**
 * Provides a list of cover items.
 */
interface CoverItemsProvider {
    val coverItems: List<FeedEntry<FeedItem>>
}
