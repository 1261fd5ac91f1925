package flipboard.service

import flipboard.model.FeedItem
import flipboard.util.ImageLoader

/**
 * Downloads the pictures of feed items before they scroll into view, when the network allows it
 * (not in data saving mode).
 */
class ItemPrefetcher {

    fun prefetch(items: List<FeedItem>) {
        val manager = FlipboardManager.instance
        if (!manager.networkManager.isConnected() || manager.networkManager.isDataSavingActive()) {
            return
        }
        for (item in items) {
            val image = item.availableImage ?: continue
            ImageLoader.createBuilder(manager.context).load(image).prefetch()
        }
    }
}
