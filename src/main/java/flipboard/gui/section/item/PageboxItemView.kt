package flipboard.gui.section.item

import flipboard.gui.section.Group

/**
 * A page view that shows the pagebox (a box of extra items) of its page.
 */
interface PageboxItemView : ItemViewHolder {
    fun setPagebox(pagebox: Group.Pagebox?)
}
