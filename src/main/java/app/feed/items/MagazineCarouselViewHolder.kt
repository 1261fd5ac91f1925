/*
 * Shows a follow-discovery item as a horizontal, snapping carousel of magazines and reports what
 * the user saw. The factory wraps the inflated layout in a new ConstraintLayout, and init wires
 * the fixed header, the layout manager, the spacing and a scroll listener once per holder. bind
 * stores the item, gives the carousel a fresh adapter, syncs the magazines that have a social id
 * and records a carousel impression. Later idle scrolls record the range of items on screen at
 * that moment.
 */
package app.feed.items

import ads.SectionActions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.gui.SpacingItemDecoration
import flipboard.gui.section.SectionViewState
import flipboard.gui.section.item.MagazineItemAdapter
import flipboard.service.FlipboardManager
import flipboard.service.Section

class MagazineCarouselViewHolder private constructor(
    view: View,
    private val sectionViewUsageTracker: SectionViewState,
    private val actionHandler: SectionActions
) : ItemViewHolder(view) {

    private lateinit var followDiscoveryItem: FollowDiscoveryItem

    private val header: TextView = view.findViewById(R.id.magazine_rec_framing_header)
    private val subheader: TextView = view.findViewById(R.id.magazine_rec_framing_subheader)
    private val carousel: RecyclerView = view.findViewById(R.id.magazine_carousel_list)
    private val layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)

    init {
        val context = view.context
        // The header texts are fixed strings, so they are set once here rather than on each bind.
        header.text = context.getString(R.string.ject_magazine_rail_title)
        subheader.text = context.getString(R.string.ject_magazine_rail_subtitle)

        // Snap the carousel items into place
        LinearSnapHelper().attachToRecyclerView(carousel)

        // The scroll listener below reads its positions from this same manager instance.
        carousel.layoutManager = layoutManager

        val borderSize = context.resources.getDimensionPixelSize(R.dimen.carousel_item_spacing)
        carousel.addItemDecoration(SpacingItemDecoration(borderSize))

        carousel.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        carousel.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Track impressions only when user is done scrolling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    with(followDiscoveryItem) {
                        val items = sectionItems
                        val itemCount = items.size

                        // Positions are clamped into the list, so NO_POSITION (-1) becomes 0. With
                        // 5 items, first 1 and last 3, subList(1, 4) yields items 1 to 3.
                        val firstVisible = layoutManager.findFirstVisibleItemPosition().coerceIn(0, itemCount - 1)
                        val lastVisible = layoutManager.findLastVisibleItemPosition().coerceIn(0, itemCount - 1)

                        val finalItems = items.subList(firstVisible, lastVisible + 1)
                            .map { it.item.feedItem }

                        // Reports the visible magazines together with the franchise item that
                        // frames the carousel.
                        sectionViewUsageTracker.trackVisibleItems(finalItems, franchiseItem.feedItem)
                    }
                }
            }
        })
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        packageItem as FollowDiscoveryItem

        // Kept for the scroll listener, which reads the most recently bound item.
        followDiscoveryItem = packageItem

        with(packageItem) {
            val trimmedItems = sectionItems

            // The list is passed as is, and each bind replaces the adapter.
            carousel.adapter =
                MagazineItemAdapter(section, actionHandler, trimmedItems)
            submitSocialItems(trimmedItems)

            // Shadows the franchise item wrapper with its feed item for the tracking call.
            val franchiseItem = franchiseItem.feedItem

            // Track initial impression when item is shown
            sectionViewUsageTracker.trackCarouselView(
                section,
                franchiseItem,
                "pageboxCarousel",
                "recommended_topic_magazines",
                franchiseItem.itemInsertIndex
            )
        }
    }

    private fun submitSocialItems(items: List<SectionItem>) {
        val syncManager = FlipboardManager.instance.syncManager
        val magazines = items.map { it.item.feedItem }

        // Only magazines whose section has a social id are synced, keyed by that id; when two
        // share an id, the last magazine wins.
        syncManager.sync(magazines.filter { it.section?.socialId != null }.associateBy { it.section!!.socialId!! })
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            sectionViewUsageTracker: SectionViewState,
            actionHandler: SectionActions
        ): MagazineCarouselViewHolder =
            ConstraintLayout(parent.context)
                .apply {
                    // With attachToRoot set to true the layout goes inside the new
                    // ConstraintLayout, which then takes the full width and the height of its
                    // content.
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.layout_follow_discovery_item, this, true)
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                }.let { view ->
                    MagazineCarouselViewHolder(view, sectionViewUsageTracker, actionHandler)
                }
    }
}
