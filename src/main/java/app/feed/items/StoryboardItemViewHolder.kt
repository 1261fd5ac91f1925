/*
 * Binds storyboard tiles, both regular StoryboardItem entries and StoryboardAdItem ads, into the
 * package_storyboard_item layout. bind picks the feed item, the includeSections flag and the tile
 * image from the package item, then colors the tile, fills title, caption and author details, and
 * shows the sponsor header only for brand-sponsored items. Tile colors come from the tile image's
 * background hint: when one applies, backgrounds take that color and text turns white; otherwise
 * theme attributes are used. A header binder and a footer binder share the item view and action
 * handler, while clicks on the tile, the publisher row and the sponsor header go to the
 * SectionActions handler. The bound item and its flag are kept in fields so listeners set once can
 * act on the current item.
 */
package app.feed.items

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ads.SectionActions
import ads.SectionLinkResolver
import app.util.isNightMode
import app.util.resolveAttrData
import app.util.setTextOrHide
import com.flipboard.data.models.ValidSectionLink
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.toValidItem
import flipboard.service.Section
import flipboard.util.ImageLoader
import res.Colors
import res.Drawables
import res.Layouts
import res.ResIds
import res.StringRes

/**
 * Section package view item binder/holder
 */
class StoryboardItemViewHolder(parent: ViewGroup, section: Section, private val actionHandler: SectionActions) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.package_storyboard_item, parent, false)) {

    /**
     * Views are looked up once at construction; bind only changes their content, colors and
     * visibility.
     */
    private val tileImageView: FLMediaView = itemView.findViewById(ResIds.package_storyboard_item_image)
    private val titleView: TextView = itemView.findViewById(ResIds.package_storyboard_item_title)
    private val captionView: TextView = itemView.findViewById(ResIds.package_storyboard_item_description)
    private val sponsorHeader: View = itemView.findViewById(ResIds.package_storyboard_item_sponsor_header)
    /**
     * The sponsor views are found inside sponsorHeader, so their ids resolve within that header
     * rather than the whole item view.
     */
    private val sponsorBrandName: TextView = sponsorHeader.findViewById(ResIds.sponsored_gateway_header_brand_name)
    private val sponsorLogo: ImageView = sponsorHeader.findViewById(ResIds.sponsored_gateway_header_image)
    private val sponsorPresentedBy: TextView = sponsorHeader.findViewById(ResIds.sponsored_gateway_header_presented_by)
    private val sponsorOpenView: View = sponsorHeader.findViewById(ResIds.sponsored_gateway_open_sponsor_view)
    private val headerDetailContainer: View = itemView.findViewById(ResIds.package_storyboard_item_type_indicator_container)
    /**
     * The content-type label is looked up inside its indicator container.
     */
    private val contentTypeView: TextView = headerDetailContainer.findViewById(ResIds.franchise_carousel_item_type)
    private val publisherDetailContainer: View = itemView.findViewById(ResIds.package_storyboard_item_publisher_detail_container)
    /**
     * The avatar and curator views sit inside publisherDetailContainer, so hiding that container
     * hides them all.
     */
    private val publisherAvatar: FLMediaView = publisherDetailContainer.findViewById(ResIds.storyboard_item_publisher_avatar)
    private val curatedByView: TextView = publisherDetailContainer.findViewById(ResIds.storyboard_item_curated_by)
    private val curatorNameView: TextView = publisherDetailContainer.findViewById(ResIds.storyboard_item_curator_name)
    private val contentBackground: View = itemView.findViewById(ResIds.package_storyboard_item_content_background)
    /**
     * Both binders share this item view and action handler and are bound again for every item in
     * bind.
     */
    private val headerHolder = ActionBarViewHolder(itemView, actionHandler,true, true)
    private val actionsHolder = ItemFooterBinder(section, itemView, actionHandler, true, true)

    /**
     * Set in bind; the tile click listener reads it, so a click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentItem: FeedItem
    /**
     * Copied from the package item in bind (always false for ads) and passed to toValidItem when
     * the tile is clicked.
     */
    private var includeSections: Boolean = false

    init {
        // Installed once; it reads contentItem at click time, so it acts on the item bound last.
        itemView.setOnClickListener { onItemClick(it) }
    }

    private fun onItemClick(view: View) {
        // toValidItem can give null, and then the click is ignored; otherwise the click is
        // reported with layout as its source.
        val item = contentItem.toValidItem(includeSections)
        if (item != null) {
            actionHandler.onItemClicked(item, itemView, "layout")
        }
    }

    /**
     * A null link makes the publisher row click do nothing.
     */
    private fun onSectionLinkClick(link: ValidSectionLink?, view: View) {
        if (link != null) {
            actionHandler.openSectionLink(link, "sectionLink")
        }
    }

    private fun onSponsorClick(url: String, view: View) {
        actionHandler.openUrl(url)
    }

    /**
     * Picks a logo URL from the tile image and night mode, loads it centre-cropped, and hides the
     * logo view when the chosen URL is null.
     */
    private fun bindSponsorLogo(image: Image?, item: FeedItem) {
        val context = itemView.context
        // the light logo only without a tile image in day mode, the dark logo otherwise
        val brandIconUrl = if (image == null && !context.isNightMode()) {
            item.sponsoredItemLogoImageUrlLightMode?.toString()
        } else {
            item.sponsoredItemLogoImageUrlDarkMode?.toString()
        }

        // attempt to set image
        if (brandIconUrl != null) {
            sponsorLogo.visibility = View.VISIBLE
            ImageLoader.createBuilder(context)
                .withFallbackUrl(brandIconUrl)
                .centerCrop()
                .into(sponsorLogo)
        } else {
            sponsorLogo.visibility = View.GONE
        }
    }

    /**
     * With no author image the avatar is hidden; otherwise it is circle-cropped with a placeholder
     * while loading.
     */
    private fun bindAuthorImage(item: FeedItem, context: Context) {
        val authorImage = item.authorImage
        if (authorImage == null) {
            publisherAvatar.visibility = View.GONE
        } else {
            publisherAvatar.visibility = View.VISIBLE

            ImageLoader.createBuilder(context)
                .circleCrop()
                .placeholder(Drawables.avatar_placeholder)
                .withImage(authorImage)
                .into(publisherAvatar)
        }
    }

    /**
     * A null or blank author name hides the whole publisher row, including the avatar that
     * bindAuthorImage may have shown.
     */
    private fun bindAuthorName(item: FeedItem) {
        val authorDisplayName = item.authorDisplayName
        if (authorDisplayName.isNullOrBlank()) {
            publisherDetailContainer.visibility = View.GONE
        } else {
            publisherDetailContainer.visibility = View.VISIBLE
            // if this article is verified, add the icon
            val iconRes = if (item.verifiedType != null) Drawables.verified_badge else 0
            // An iconRes of 0 removes any badge left on the name by an earlier bind.
            curatorNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0)
            curatorNameView.setTextOrHide(authorDisplayName)
        }
    }

    /**
     * Loads or clears the tile image, then derives one background color that sets the text colors,
     * the sponsor open tint and both backgrounds together.
     */
    private fun bindTileColors(item: FeedItem, tileImage: Image?, context: Context) {
        // set image and background colors
        if (tileImage != null) {
            ImageLoader.createBuilder(context)
                .withImage(tileImage)
                .into(tileImageView)
        } else {
            // Clearing stops a recycled view from showing the previous item's image.
            tileImageView.clear()
        }

        // The hint is used only when there is a tile image, it has a background hint, and the item
        // does not prefer a neutral background; a null itemRenderHints counts as not preferring
        // one. Example: an image with a hint and no render hints gives the hint, so text turns
        // white.
        val backgroundColor: Int? = if (tileImage == null) {
            null
        } else if (tileImage.backgroundColorHint == null) {
            null
        } else if (item.itemRenderHints?.prefersNeutralBackgroundColor == true) {
            null
        } else {
            tileImage.backgroundColorHint
        }
        // White text is used on the hinted background; without one, the theme's storyboard text
        // color is used.
        val textColor = if (backgroundColor == null) context.resolveAttrData(Colors.storyboard_text_color) else Color.WHITE
        curatedByView.setTextColor(textColor)
        sponsorPresentedBy.setTextColor(textColor)
        curatorNameView.setTextColor(textColor)
        captionView.setTextColor(textColor)
        sponsorBrandName.setTextColor(textColor)
        // The sponsor open button is tinted white on a hinted background and with the theme's
        // sponsor tint otherwise.
        sponsorOpenView.backgroundTintList = ColorStateList.valueOf(
            if (backgroundColor == null) context.resolveAttrData(Colors.sponsor_open_tint) else Color.WHITE)

        // The content area and sponsor header share one color so the header blends into the tile;
        // both fall back to the theme's storyboard background.
        contentBackground.setBackgroundColor(backgroundColor ?: context.resolveAttrData(Colors.storyboard_background))
        sponsorHeader.setBackgroundColor(backgroundColor ?: context.resolveAttrData(Colors.storyboard_background))
    }

    /**
     * Only StoryboardItem and StoryboardAdItem are accepted; any other type makes error throw
     * IllegalStateException.
     */
    override fun bind(packageItem: PackageItem, section: Section) {
        val context = itemView.context
        val tileImage: Image?
        when (packageItem) {
            is StoryboardItem -> {
                contentItem = packageItem.resolvedItem
                // Ads never include sections, while regular items take the flag from the package
                // item.
                includeSections = packageItem.includeSections()
                tileImage = packageItem.tileImage
            }
            is StoryboardAdItem -> {
                contentItem = packageItem.feedItem
                includeSections = false
                tileImage = packageItem.tileImage
            }
            else -> error("Invalid package type passed to StoryboardSectionItemViewHolder")
        }

        // Tile colors are bound first, before the text views are filled.
        bindTileColors(contentItem, tileImage, context)

        // binds main features
        titleView.text = contentItem.title
        if (!contentItem.captionText.isNullOrBlank()) {
            captionView.visibility = View.GONE
        } else {
            captionView.setTextOrHide(contentItem.description)
        }

        // author, creator, etc
        bindAuthorImage(contentItem, context)
        bindAuthorName(contentItem)

        headerHolder.bind(contentItem)
        // The type label is set to the same storyboard_item_type text on every bind.
        contentTypeView.setTextOrHide(context.getText(StringRes.storyboard_item_type))

        // The link is resolved on each bind and captured by a new listener, so the publisher row
        // never opens a previously bound item's link.
        val link = SectionLinkResolver.sectionLinkOf(contentItem)
        publisherDetailContainer.setOnClickListener { onSectionLinkClick(link, it) }

        // handle sponsored items
        if (contentItem.isSponsoredByBrand()) {
            sponsorBrandName.setTextOrHide(contentItem.sponsoredBy)
            sponsorPresentedBy.setTextOrHide(context.getText(StringRes.presented_by))

            bindSponsorLogo(tileImage, contentItem)

            // set click listeners for sponsor item
            val sponsorUrl = contentItem.sponsorUrl
            // check if url is present and set appropriately.
            if (sponsorUrl.isNullOrBlank()) {
                sponsorOpenView.visibility = View.GONE
                sponsorHeader.setOnClickListener(null)
                sponsorHeader.isClickable = false
            } else {
                sponsorOpenView.visibility = View.VISIBLE
                sponsorHeader.setOnClickListener { onSponsorClick(sponsorUrl, it) }
            }

            // The header is shown after its contents are filled and hidden in the other branch, so
            // a recycled view does not keep it.
            sponsorHeader.visibility = View.VISIBLE

            // The footer binder gets true for sponsored items and false for all others.
            actionsHolder.bind(contentItem, true)
        } else {
            sponsorHeader.visibility = View.GONE
            actionsHolder.bind(contentItem, false)
        }
    }
}
