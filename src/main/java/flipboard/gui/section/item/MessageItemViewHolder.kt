package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import flipboard.gui.section.SectionPage
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A message shown on a page in the place of an item (one the user hid or muted), inflated from
 * [layoutRes] for [page].
 */
class MessageItemViewHolder(context: Context, page: SectionPage, @LayoutRes layoutRes: Int) : ItemViewHolder {
    private val messageView: View = LayoutInflater.from(context).inflate(layoutRes, page, false)

    override fun getView(): View = messageView

    /** A message shows no item. */
    override fun getItem(): FeedItem? = null

    override fun bind(parentSection: Section?, section: Section?, item: FeedItem?) {}

    override fun setTopInset(topInset: Int) {
        messageView.setPadding(messageView.paddingLeft, topInset, messageView.paddingRight, messageView.paddingBottom)
    }
}
