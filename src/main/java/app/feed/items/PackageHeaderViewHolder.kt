package app.feed.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import ads.SectionActions
import ads.formatSubtitle
import ads.linkifyText
import app.util.getColorCompat
import app.util.resolveAttrData
import app.util.setTextOrHide
import com.flipboard.data.models.ValidSectionLink
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import res.Colors
import res.Dimens
import res.Dimens2
import res.Drawables
import res.Layouts
import res.ResIds
import res.StringRes

/**
 * Binds a HeaderPackageItem into the package_header layout. bind() must run before any click,
 * because the author click reads the lateinit packageHeader.
 */
class PackageHeaderViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.package_header, parent, false)),
    ActivePageRecyclerViewWrapper.ActivePage {
    private val headerImageContainer: View = itemView.findViewById(ResIds.package_header_image_container)
    private val headerImage: FLMediaView = itemView.findViewById(ResIds.package_header_image)
    private val headerImageAttribution: TextView = itemView.findViewById(ResIds.package_header_image_attribution)
    private val headerTitle: TextView = itemView.findViewById(ResIds.package_header_title)
    private val authorContainer: View = itemView.findViewById(ResIds.package_header_author_container)
    private val authorAvatar: FLMediaView = itemView.findViewById(ResIds.package_header_avatar)
    private val authorName: TextView = itemView.findViewById(ResIds.package_header_author)
    private val timestampView: TextView = itemView.findViewById(ResIds.package_header_timestamp)
    private val followButton: FollowButton = itemView.findViewById(ResIds.package_header_author_follow_button)
    private val subtitleView: TextView = itemView.findViewById(ResIds.package_header_subtitle)
    private val topLeftBracket: View = itemView.findViewById(ResIds.package_header_corner_bracket_top_left)
    private val bottomRightBracket: View = itemView.findViewById(ResIds.package_header_corner_bracket_bottom_right)
    private lateinit var packageHeader: HeaderPackageItem

    init {
        // Reads packageHeader when the click happens, not when the listener is registered, so a
        // recycled holder opens the link of the item bound most recently. A null sectionLink makes
        // the click do nothing.
        authorContainer.setOnClickListener {
            val sectionLink = packageHeader.sectionLink
            if (sectionLink != null) {
                actionHandler.openSectionLink(sectionLink, "package_author")
            }
        }
    }

    override fun isActivePage(): Boolean {
        return super<ActivePageRecyclerViewWrapper.ActivePage>.isActivePage()
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // Throws ClassCastException for any other PackageItem, so this holder's view type must
        // only ever be given HeaderPackageItem.
        packageHeader = packageItem as HeaderPackageItem
        val context = itemView.context
        // With no image, the attribution is hidden too, and the container margin is left as it
        // was.
        if (packageHeader.image == null) {
            headerImageContainer.visibility = View.GONE
            headerImageAttribution.visibility = View.GONE
        } else {
            headerImageContainer.visibility = View.VISIBLE
            ImageLoader.createBuilder(context)
                .withValidImage(packageHeader.image)
                .into(headerImage)
            headerImageAttribution.visibility = View.VISIBLE
            headerImageAttribution.setTextOrHide(if (packageHeader.imageUrl != null) context.getString(StringRes.image_attribution_format, packageHeader.imageUrl) else null)
            (headerImageContainer.layoutParams as MarginLayoutParams).apply {
                // This must run after setTextOrHide, because it reads the visibility that call
                // produced. A shown attribution sits directly under the image with a margin of 0.
                // Otherwise package_header_image_margin separates the image from the title.
                bottomMargin = when (headerImageAttribution.visibility) {
                    View.VISIBLE -> 0
                    else -> context.resources.getDimensionPixelSize(Dimens2.package_header_image_margin)
                }
            }.also { headerImageContainer.layoutParams = it }

        }
        headerTitle.text = packageHeader.title

        if (packageHeader.fallbackImage == null) {
            authorAvatar.visibility = View.GONE
        } else {
            authorAvatar.visibility = View.VISIBLE

            ImageLoader.createBuilder(context)
                .circleCrop()
                .placeholder(Drawables.avatar_placeholder)
                .withValidImage(packageHeader.fallbackImage)
                .into(authorAvatar)
        }

        // Throws if the cover item is not a FeedItem.
        val coverItem = packageHeader.coverItem.feedItem as FeedItem

        // Passing 0 removes the badge, so a recycled view does not keep a previous item's verified
        // icon.
        authorName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, coverItem.verifiedType?.let {
            Drawables.verified_badge } ?: 0,  0);
        val subTitle = coverItem.formatSubtitle(
            context,
            context.resolveAttrData(Colors.author_text_color),
            FlipboardManager.instance.mediumTypeface
        )
        authorName.setTextOrHide(subTitle)
        // This holder never shows a timestamp.
        timestampView.visibility = View.GONE

        // This sectionLink is a Section resolved through the user. It is not
        // packageHeader.sectionLink, which the author click uses.
        val sectionLink = coverItem.authorSectionLink?.let { FlipboardManager.instance.user.getSectionForLink(it) }
        followButton.apply {
            // The button shows only when the item allows following, the link resolves to a
            // Section, and that Section is not synthetic.
            if (packageHeader.canFollowAuthor() && sectionLink != null && !sectionLink.isSyntheticSection) {
                visibility = View.VISIBLE
                from = "package_author"
                this.section = sectionLink
                feedId = section.feedId
            } else {
                visibility = View.GONE
            }
        }

        // A null description hides the subtitle. Link taps inside it call openSectionLink without
        // a source tag.
        subtitleView.setTextOrHide(packageHeader.description
            ?.let {
                it.linkifyText(
                    null,
                    context.getColorCompat(Dimens.link_color)
                ) { link: ValidSectionLink -> actionHandler.openSectionLink(link) }
            })

        val showBrackets = !packageHeader.isBracketHidden
        topLeftBracket.visibility = if (showBrackets) View.VISIBLE else View.GONE
        bottomRightBracket.visibility = if (showBrackets) View.VISIBLE else View.GONE
    }
}
