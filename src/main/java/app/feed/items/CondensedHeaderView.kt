/*
 * Binds a CondensedHeaderItem into the condensed header layout: title, linkified description, an
 * optional circular avatar, the author name with an optional verified badge, and a follow button.
 * Views are looked up once at construction. Each bind stores the item in packageHeader, so the
 * author click listener set in init reads the most recently bound item. Taps on the author row or
 * on links in the description go to the SectionActions handler.
 */
package app.feed.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ads.SectionActions
import ads.linkify
import app.util.getColorCompat
import app.util.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import res.Dimens
import res.Drawables
import res.Layouts
import res.ResIds

class CondensedHeaderView(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.header_condensed, parent, false)) {

    private val titleView = itemView.findViewById<TextView>(ResIds.header_condensed_title)
    private val descriptionView = itemView.findViewById<TextView>(ResIds.header_condensed_description)
    private val authorView = itemView.findViewById<TextView>(ResIds.header_condensed_author)
    private val avatarView = itemView.findViewById<FLMediaView>(ResIds.header_condensed_avatar)
    private val followButton = itemView.findViewById<FollowButton>(ResIds.header_condensed_follow_button)
    private val authorContainer = itemView.findViewById<LinearLayout>(ResIds.header_condensed_author_container)

    /**
     * Set on each bind and read by the author click listener, so a click before the first bind
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var packageHeader: CondensedHeaderItem

    init {
        // Registered once for the holder's lifetime; a tap does nothing when the current item has
        // no section link, and otherwise opens that link tagged "package_author".
        authorContainer.setOnClickListener {
            packageHeader.sectionLink?.let { sectionLink ->
                actionHandler.openSectionLink(sectionLink, "package_author")
            }
        }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        packageHeader = packageItem as CondensedHeaderItem

        titleView.text = packageHeader.title

        // A null description stays null and setTextOrHide then hides the view; taps on links open
        // the tapped section link without a source tag.
        val description = packageHeader.description
            ?.linkify(
                null,
                color = itemView.context.getColorCompat(Dimens.link_color),
                onLinkClicked = { sectionLink ->
                    actionHandler.openSectionLink(sectionLink)
                }
            )
        descriptionView.setTextOrHide(description)

        val image = packageHeader.image
        // With no image the avatar is hidden; otherwise it is loaded circle-cropped, showing the
        // placeholder until the image arrives.
        if (image == null) {
            avatarView.visibility = View.GONE
        } else {
            avatarView.visibility = View.VISIBLE
            val context = itemView.context
            ImageLoader.createBuilder(context)
                .circleCrop()
                .placeholder(Drawables.avatar_placeholder)
                .withValidImage(image)
                .into(avatarView)
        }

        // Only the end drawable is set, and 0 clears it, so a recycled holder drops a badge left
        // over from the previous item.
        authorView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (packageHeader.isVerified) {
                Drawables.verified_badge
            } else {
                0
            },
            0
        )
        authorView.text = packageHeader.sectionLink?.title

        // The follow button needs a Section, which is looked up among the current user's sections
        // by the link. The button shows only when the item is followable, a section is found and
        // it is not the user's own profile; feedId records the section this header appears in.
        val authorSection = packageHeader.sectionLink?.let { FlipboardManager.instance.user.findSection(it) }
        if (packageHeader.isFollowable && authorSection != null && !authorSection.isOwnProfile) {
            followButton.visibility = View.VISIBLE
            followButton.from = "package_author"
            followButton.section = authorSection
            followButton.feedId = section.sectionId
        } else {
            followButton.visibility = View.GONE
        }
    }
}
