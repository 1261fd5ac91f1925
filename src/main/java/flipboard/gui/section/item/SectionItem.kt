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
