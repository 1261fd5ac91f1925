/*
 * Carries a list of feed items, whether they came from cache, and whether more remain.
 */
package flipboard.service

import flipboard.model.FeedItem

internal class FeedResult(
        internal val resultItems: List<FeedItem>,
        internal var fromCache: Boolean,
        internal var hasMore: Boolean = false)
