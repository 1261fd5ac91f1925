package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * An item card: the view showing an item of a section, bound with [bindItem]; on a page it shows
 * the item with its commentary.
 */
interface ItemView : FeedItemHolder {
    override fun getItem(): FeedItem

    override fun getView(): View

    /** Whether the card shows a header of its own. */
    fun isHeaderVisible(): Boolean

    /** Tells the card the width of its container; returns whether the card uses it. */
    fun setContainerWidth(i: Int): Boolean

    /**
     * Shows [item] of [section]; [parentSection] is the section the feed was opened from.
     */
    fun bindItem(parentSection: Section?, section: Section?, item: FeedItem?)

    override fun bind(parentSection: Section?, section: Section?, item: FeedItem?) = bindItem(parentSection, section, item)

    /** The card takes the covered top as its container width, which it applies as its top padding. */
    override fun setTopInset(topInset: Int) {
        setContainerWidth(topInset)
    }
}
