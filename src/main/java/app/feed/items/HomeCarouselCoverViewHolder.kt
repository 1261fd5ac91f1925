package app.feed.items

import ads.SectionActions
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.setTextOrHide
import flipboard.service.Section

/**
 * The cover carousel of a collapsed feed: the section's title above its first entries, largest
 * picture first.
 */
class HomeCarouselCoverViewHolder(
    parent: ViewGroup,
    private val parentSection: Section?,
    private val section: Section,
    private val actionHandler: SectionActions
) : ItemViewHolder(column(parent.context)) {
    private val titleView = text(parent.context, 18f, bold = true)
    private val carousel = RecyclerView(parent.context).apply {
        layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
    }

    init {
        (itemView as ViewGroup).apply {
            addView(titleView)
            addView(carousel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun bind(item: PackageItem, section: Section) {
        val covers = item as CoverCarouselItem
        // The carousel is titled after the section the feed belongs to.
        titleView.setTextOrHide((parentSection ?: this.section).title)
        carousel.adapter = CoverCardsAdapter(actionHandler, covers.sortedItems)
    }
}
