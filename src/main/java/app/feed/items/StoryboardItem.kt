package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import ads.formatTopic
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ItemEntry
import flipboard.model.FeedItem
import flipboard.model.Image

class StoryboardItem(item: ItemEntry<FeedItem>, needsHorizontalMargins: Boolean) :
    ItemCardViewHolder<ItemEntry<FeedItem>>(ViewTypes.ViewType.ITEM_SECTION_STORYBOARD, item, needsHorizontalMargins, false) {

    private val itemImage: ValidImage = item.image

    /**
     * Entries of kind "topic" get their title run through formatTopic. Every other kind keeps the
     * raw title.
     */
    private val title: CharSequence = if (item.kind == "topic") formatTopic(item.title) else item.title

    private val feedId: String = item.feedId

    private val itemImageSource: ValidImage? = item.imageSource

    val tileImage: Image? = item.feedItem.section?.tileImage

    // The item this one refers to, or the item itself when it refers to nothing
    private val displayItem: FeedItem = item.feedItem.refersTo ?: item.feedItem
    /**
     * Returns displayItem, so callers get the referred-to item whenever the feed item refers to
     * one.
     */
    val resolvedItem: FeedItem
        get() = displayItem

    /**
     * Whether the entry was built with its section links, so opening it builds it the same way.
     */
    fun includeSections(): Boolean = item.sectionLink != null
}
