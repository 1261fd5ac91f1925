/*
 * Renders the end-of-feed footer as a recycler view holder. The constructor inflates the layout
 * and wires both share buttons, and bind picks one of three layouts from the section and the item.
 * Both buttons run the same section home action with the same tag, so only visibility decides
 * which button the user sees.
 */
package app.feed.items

import ads.SectionActions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.IconButton
import flipboard.service.Section
import res.Layouts
import res.ResIds
import res.StringRes

/**
 * Handles rendering the end of feed item.
 */
class EndOfFeedViewHolder(parent: ViewGroup, private val actionHandler: SectionActions):
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.end_of_feed_actions, parent, false)) {
    private val footerTitleView: TextView = itemView.findViewById(ResIds.actions_footer_title)
    private val footerDescriptionView: TextView = itemView.findViewById(ResIds.actions_footer_description)
    private val largeShareButton: IconButton = itemView.findViewById(ResIds.actions_large_share_button)
    private val smallShareButton: IconButton = itemView.findViewById(ResIds.actions_small_share_button)

    /**
     * Both handlers ignore the clicked view and pass the end-of-feed tag to openSectionHome.
     */
    private fun onSmallShareClick(view: View): Unit = actionHandler.openSectionHome("layout_end_of_feed")

    private fun onLargeShareClick(view: View): Unit = actionHandler.openSectionHome("layout_end_of_feed")

    override fun bind(item: PackageItem, section: Section) {
        val context = itemView.context

        when {
            // Checked first, so a section with an end-of-feed message wins even over an item whose
            // showActions is true.
            section.hasEndOfFeedMessage() -> {
                footerTitleView.text = context.getString(StringRes.end_of_feed_title)
                footerDescriptionView.text = context.getString(StringRes.end_of_feed_description)
                footerTitleView.visibility = View.VISIBLE
                footerDescriptionView.visibility = View.VISIBLE
                largeShareButton.visibility = View.GONE
                smallShareButton.visibility = View.VISIBLE
            }
            // Only reached without that message; the title is hidden but the small button stays.
            item is FeedActionsPackageItem && item.showActions -> {
                footerTitleView.visibility = View.GONE
                footerDescriptionView.text = context.getString(StringRes.end_of_feed_actions_description)
                footerDescriptionView.visibility = View.VISIBLE
                largeShareButton.visibility = View.GONE
                smallShareButton.visibility = View.VISIBLE
            }
            else -> {
                // Fallback, also for any item that is not a FeedActionsPackageItem: only the large
                // button shows.
                largeShareButton.visibility = View.VISIBLE
                smallShareButton.visibility = View.GONE
                footerTitleView.visibility = View.GONE
                footerDescriptionView.visibility = View.GONE
            }
        }
    }

    /**
     * Listeners are set once here; bind only changes text and visibility, so a reused holder keeps
     * them.
     */
    init {
        smallShareButton.setOnClickListener { this.onSmallShareClick(it) }
        largeShareButton.setOnClickListener { this.onLargeShareClick(it) }
    }

}
