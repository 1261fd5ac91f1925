/*
 * Decides whether a cover image may fill the page edge to edge.
 */
package ads

import com.flipboard.data.models.ValidImage
import flipboard.model.FeedItem
import flipboard.service.ConfigSettingStore
import kotlin.math.abs
import com.flipboard.data.models.FeedEntry

object FullBleedImageChecker {
    /**
     * Returns false for NSFW items, a missing cover or an unusable one. Example: with contentWidth
     * 1080 and containerHeight 1920, the cover needs width at least 432, height at least 768, and
     * an aspect ratio within the configured difference of 0.5625.
     */
    fun isFullBleed(item: FeedEntry<FeedItem>, cover: ValidImage?, contentWidth: Int, containerHeight: Int): Boolean {
        return when {
            item.feedItem.nsfw > 0 || cover == null -> false
            !cover.isUsable -> false
            else -> cover.width * 2.5f >= contentWidth
                    && cover.height * 2.5f >= containerHeight
                    && abs(cover.aspectRatio - contentWidth.toFloat() / containerHeight) < ConfigSettingStore.getConfig().imageMaxFullBleedRatioDifference
        }
    }
}
