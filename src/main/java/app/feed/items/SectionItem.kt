package app.feed.items

import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

import flipboard.model.FeedItem

import ads.TextUtils2

import com.flipboard.data.models.ItemWrapper

/**
 * Holder for section item.
 *
 * @property image image for the section
 * @property title title of the section, formatted when the item is a topic
 * @property itemId itemId of the corresponding [ItemWrapper]
 * @property avatar avatar of the section
 */
class SectionItem(item: ItemWrapper<FeedItem>, fullWidth: Boolean) :
        ItemCardViewHolder<ItemWrapper<FeedItem>>(PackageItemType.ViewTypes.ViewType.ITEM_SECTION, item, fullWidth), Selectable {

    /**
     * Starts unselected. Nothing in this class sets it, so selection state is left to whoever
     * holds the item.
     */
    override var isSelected: Boolean = false

    val image: ValidImage? = item.image
    /**
     * Only items whose type is exactly "topic" get their title formatted. Every other type shows
     * the raw title, which may be null.
     */
    val title: CharSequence? = if (item.type == "topic") TextUtils2.formatTopicName(item.title) else item.title
    val itemId: String = item.itemId
    val avatar: ValidImage? = item.avatar
    /**
     * The link is required here, and its title is captured once at construction.
     */
    private val link: ValidSectionLink = item.link
    private val linkText: String = link.title.orEmpty()
    private val badgeCount: Int? = item.badgeCount
}
