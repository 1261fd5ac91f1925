/*
 * Shows a FranchiseCarouselItem as a column: a bold 18sp title, a 14sp text and a horizontal
 * RecyclerView of cover cards. Each bind wraps every cover entry of the franchise in a
 * CoverItemHolder and gives the carousel a new CoverCardsAdapter, so a recycled holder never keeps
 * the cards of the row it showed before.
 */
package app.feed.items

import ads.SectionActions
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.setTextOrHide
import flipboard.service.Section

/**
 * A franchise laid out as a carousel: its title and text above a sideways row of its entries.
 */
class FranchiseCarouselViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(column(parent.context)) {
    private val titleView = text(parent.context, 18f, bold = true)
    private val textView = text(parent.context, 14f)
    private val carousel = RecyclerView(parent.context).apply {
        // The false reverseLayout argument keeps the cards in the adapter's order instead of
        // reversing them.
        layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
    }

    init {
        (itemView as ViewGroup).apply {
            addView(titleView)
            addView(textView)
            addView(carousel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun bind(item: PackageItem, section: Section) {
        val franchise = item as FranchiseCarouselItem
        titleView.setTextOrHide(franchise.title)
        textView.setTextOrHide(franchise.text)
        carousel.adapter = CoverCardsAdapter(actionHandler, franchise.coverItems.map(::CoverItemHolder))
    }
}
