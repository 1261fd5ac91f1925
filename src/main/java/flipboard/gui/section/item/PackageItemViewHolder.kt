/*
 * Binds a package item to a StatusItemComposeView, which by default is created with isNGL set to
 * true.
 */
package flipboard.gui.section.item

import android.content.Context
import app.feed.items.ItemCardViewHolder
import app.feed.items.ItemViewHolder
import app.feed.items.PackageItem
import flipboard.model.FeedItem
import flipboard.service.Section

class PackageItemViewHolder(
    context: Context,
    private val view: StatusItemComposeView = StatusItemComposeView(context).apply {
        isNGL = true
    }
): ItemViewHolder(view) {

    override fun bind(packageItem: PackageItem, section: Section) {
        // Throws ClassCastException unless packageItem is an ItemCardViewHolder whose
        // item.feedItem is a FeedItem. The first bindItem argument is always null.
        view.bindItem(null, section, (packageItem as ItemCardViewHolder<*>).item.feedItem as FeedItem)
    }
}
