package flipboard.app.flipping

/**
 * A view that shows snapshots of its pages while they flip; [refresh] tells it a page's content
 * changed (an animated image arrived) so it draws the page again.
 */
interface FlippingListener {
    fun refresh()
}
