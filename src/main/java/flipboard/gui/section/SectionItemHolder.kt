/*
 * Pairs an item view with the FeedItem it shows, through one sealed subtype.
 */
package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem

internal sealed class SectionItemHolder(val view: View) {
    class ItemHolder(val item: FeedItem, itemView: View) : SectionItemHolder(itemView)
}
