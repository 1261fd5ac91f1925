package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A view that shows one item of a section.
 */
interface SectionItem {
    /** The item last bound. */
    val item: FeedItem

    val view: View

    /**
     * Shows [item] of [section]; [fallbackSection] is used where [section] is not given.
     */
    fun bind(section: Section?, fallbackSection: Section?, item: FeedItem?)

    /** Whether the view stays in place while the section scrolls. */
    fun isPinned(): Boolean

    /** Whether the header stays pinned above the item at [position]. */
    fun shouldPinHeader(position: Int): Boolean
}

/**
 * This view in an area of a page: the page binds it with its parent section (given to the view as
 * its section) and its own section (the view's fallback).
 */
fun SectionItem.toItemViewHolder(): ItemViewHolder = object : ItemViewHolder {
    private var shown: FeedItem? = null

    override fun getView(): View = this@toItemViewHolder.view

    override fun getItem(): FeedItem? = shown

    override fun bind(parentSection: Section?, section: Section?, item: FeedItem?) {
        shown = item
        this@toItemViewHolder.bind(parentSection, section, item)
    }

    override fun setTopInset(topInset: Int) {
        view.setPadding(view.paddingLeft, topInset, view.paddingRight, view.paddingBottom)
    }
}
