package flipboard.gui.section.item

/**
 * A page view that shows a feed item together with its commentary (likes, comments, flips), so
 * the page fetches the commentary of its item.
 */
interface FeedItemHolder : ItemViewHolder
