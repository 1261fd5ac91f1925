/*
 * Binds a row whose item is an ItemCardViewHolder and shows the title and stripped excerpt of its
 * feed item. The excerpt stops at four lines.
 */
package app.feed.items

import ads.SectionActions
import android.view.ViewGroup
import app.util.setTextOrHide
import flipboard.service.Section

/**
 * The introduction of one item: its title and the start of its text. Tapping opens the item.
 */
class ItemIntroViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(column(parent.context)) {
    private val titleView = text(parent.context, 20f, bold = true)
    private val excerptView = text(parent.context, 14f).apply { maxLines = 4 }
    private lateinit var card: ItemCardViewHolder<*>

    init {
        (itemView as ViewGroup).apply {
            addView(titleView)
            addView(excerptView)
        }
        // Reads the card from the latest bind, so a recycled row opens the item it shows now.
        itemView.setOnClickListener { actionHandler.onItemClicked(card.item, it, "layout") }
    }

    override fun bind(item: PackageItem, section: Section) {
        card = item as ItemCardViewHolder<*>
        val feedItem = card.item.feedItem
        titleView.setTextOrHide(feedItem.title)
        excerptView.setTextOrHide(feedItem.strippedExcerptText)
    }
}
