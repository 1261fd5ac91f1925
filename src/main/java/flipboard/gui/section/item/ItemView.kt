package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * An item card: the view showing an item of a section, bound with [bindItem].
 */
interface ItemView {
    fun getItem(): FeedItem

    fun getView(): View

    /** Whether the card shows a header of its own. */
    fun isHeaderVisible(): Boolean

    /** Tells the card the width of its container; returns whether the card uses it. */
    fun setContainerWidth(i: Int): Boolean

    /**
     * Shows [item] of [section]; [parentSection] is the section the feed was opened from.
     */
    fun bindItem(parentSection: Section?, section: Section?, item: FeedItem?)
}
