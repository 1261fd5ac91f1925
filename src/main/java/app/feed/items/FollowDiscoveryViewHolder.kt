/*
 * Shows recommended-topic follow suggestions: bind caps the list view's height at the
 * constructor's maxHeight and hands it the section and the card's franchiseItem.
 */
package app.feed.items

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import flipboard.gui.community.FollowDiscoveryListView
import flipboard.service.Section
import res.Layouts

class FollowDiscoveryViewHolder(context: Context, parent: ViewGroup?, private val maxHeight: Int):
        ItemViewHolder(LayoutInflater.from(context).inflate(Layouts.follow_discovery_list, parent, false)) {
    private val discoveryListView = itemView as FollowDiscoveryListView
    private lateinit var recommendedTopicsItem: RecommendedTopicsCard

    override fun bind(item: PackageItem, section: Section) {
        // bind throws ClassCastException unless it is given a RecommendedTopicsCard.
        recommendedTopicsItem = item as RecommendedTopicsCard

        discoveryListView.maxHeight = maxHeight

        discoveryListView.showItems(section, recommendedTopicsItem.franchiseItem)
    }

}
