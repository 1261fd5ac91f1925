package app.feed.items

import ads.SectionActions
import android.view.View
import app.R
import flipboard.gui.section.ItemActionBarAttribution
import flipboard.model.FeedItem
import flipboard.model.toValidSectionLink
import flipboard.service.Section

/**
 * Binds the footer of an item card: who brought the item into [section] (the attribution row),
 * drawn [inverted] over pictures. With [withReferrers] the row groups the item's referrers.
 * Tapping the row opens the section of the item's author.
 */
class ItemFooterBinder(
    private val section: Section,
    itemView: View,
    private val actionHandler: SectionActions,
    private val inverted: Boolean,
    private val withReferrers: Boolean = false
) {
    /** Cards whose layout has no attribution row only keep [isHighQuality]. */
    private val attributionView: ItemActionBarAttribution? = itemView.findViewById(R.id.item_footer_attribution)
    private var item: FeedItem? = null

    /**
     * True when the last bound item comes from a high-quality (paywalled) publisher.
     */
    var isHighQuality: Boolean = false
        private set

    init {
        attributionView?.setOnClickListener {
            item?.authorSectionLink?.toValidSectionLink()?.let { actionHandler.openSectionLink(it) }
        }
    }

    /**
     * Shows the attribution of [item], or hides the row when [hideAttribution] is set.
     */
    fun bind(item: FeedItem, hideAttribution: Boolean) {
        this.item = item
        isHighQuality = item.paywall
        val view = attributionView ?: return
        if (hideAttribution) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.inverted = inverted
        if (withReferrers) {
            view.bindItemWithReferrers(section, item)
        } else {
            view.bindItem(section, item)
        }
    }
}
