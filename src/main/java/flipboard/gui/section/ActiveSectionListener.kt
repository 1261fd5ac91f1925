package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Passes the items opened from [section]'s feed on to [onOpened], but only while the page showing
 * the feed is the active one.
 */
class ActiveSectionListener(val section: Section, private val onOpened: (FeedItem) -> Unit) : SectionListener {
    private var active = false

    /** The page showing the feed became the active one ([active] true) or stopped being it. */
    fun setActive(active: Boolean) {
        this.active = active
    }

    override fun onItemOpened(item: FeedItem) {
        if (active) {
            onOpened(item)
        }
    }
}
