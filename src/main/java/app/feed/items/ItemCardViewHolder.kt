/*
 * Base card model for feed entries that passes the full-page flag up as the base full-width value,
 * while reporting the constructor's fullWidth as both its full-width and its clickable state.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import com.flipboard.data.models.FeedEntry
import flipboard.model.FeedItem

abstract class ItemCardViewHolder<out T : FeedEntry<FeedItem>>(
    type: ViewType,
    val item: T,
    private val fullWidth: Boolean,
    isFullPageStyle: Boolean = false,
) :
    PackageItem(
        type = type,
        fullWidth = isFullPageStyle,
        topDivider = true,
        bottomDivider = true,
    ),
    Clickable, AdSlotRow {

    /**
     * Starts unselected.
     */
    override var isSelected: Boolean = false

    override val isFullWidth: Boolean
        get() = fullWidth

    /**
     * Rows in a group report the same constructor argument, so they are clickable too.
     */
    override val isClickable: Boolean
        get() = fullWidth
}
