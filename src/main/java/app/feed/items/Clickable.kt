package app.feed.items

/**
 * A row that can belong to a tappable group of rows (the items of a franchise and its "see more"
 * footer). Rows of one group are drawn with thin dividers, and no ad goes between two of them.
 */
interface Clickable {
    val isClickable: Boolean
}
