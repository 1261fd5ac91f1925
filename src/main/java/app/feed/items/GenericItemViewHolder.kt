/*
 * Binds one post card from a PostItem: the header, footer and playback menu binders, the image
 * area, the paywall marker, a numbered title, the body text, the publisher avatar and the
 * attribution line all fill the same inflated layout. The Factory picks one of three layouts from
 * the view type and sets the overlay and small-variant flags, which later shape the paywall
 * marker, the binders and the attribution color. The layouts don't all hold the same views, so the
 * image, spacer, media and body fields are nullable and bind skips whichever view a layout lacks.
 * bind has to run before a click or logImpression reads the item, because genericItem is lateinit
 * and is set only there.
 */
package app.feed.items

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import flipboard.gui.FLMediaView
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.FixedAspectRatioFrameLayout
import flipboard.gui.component.PaywallIndicatorView
import flipboard.gui.lazyColor
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.util.ImageLoader

import ads.AttributionFormatter
import ads.SectionActions

import app.R

import app.util.getColorCompat
import app.util.resolveAttrData
import app.util.setTextOrHide

import com.flipboard.data.models.ContentItem
import com.flipboard.data.models.EntryItem
import com.flipboard.data.models.SquareItem

/**
 * ViewHolder for item with body containing text and optionally images.
 */
class GenericItemViewHolder private constructor(
        section: Section,
        view: View,
        private val overlay: Boolean,
        private val smallVariant: Boolean,
        private val actionHandler: SectionActions
) : ItemViewHolder(view) {

    /**
     * findViewById gives null for an id the inflated layout lacks, and every later use of these
     * nullable views goes through a safe call.
     */
    private val imageContainer: FixedAspectRatioFrameLayout? = view.findViewById(R.id.post_image)
    private val imageSpacer: View? = view.findViewById(R.id.post_spacer)
    private val mediaGroup: FLMediaViewGroup? = view.findViewById(R.id.post_media_group)
    /**
     * When this view exists, bind loads only the first image into it and leaves the media group,
     * spacer and body line limit as they are.
     */
    private val singleImage: FLMediaView? = view.findViewById(R.id.post_single_image)
    private val paywallIndicator: PaywallIndicatorView = view.findViewById(R.id.post_pay)
    private val titleView: TextView = view.findViewById(R.id.post_title)
    private val bodyView: TextView? = view.findViewById(R.id.post_body)
    private val avatarView: FLMediaView = view.findViewById(R.id.post_avatar)
    private val publisherNameView: TextView = view.findViewById(R.id.post_publisher_name)

    /**
     * Set on each bind; the click handlers and logImpression read it afterwards.
     */
    private lateinit var genericItem: PostItem
    /**
     * Null until the first bind; logImpression passes it to markItemRead as the section the post
     * was shown in.
     */
    private var boundSection: Section? = null
    private val labelColor: Int by lazyColor(R.color.title_prefix)

    /**
     * Used for the attribution text only in overlay (full-page) mode; other modes read the theme's
     * attributionTextColor.
     */
    private val defaultColor: Int = view.context.getColorCompat(R.color.attribution_overlay_text)

    /**
     * The three binders share this holder's view; the overlay flag goes to the header and footer
     * so they match the card's styling.
     */
    private val headerBinder = ActionBarViewHolder(view, actionHandler, true, overlay)
    private val footerBinder = ItemFooterBinder(section, view, actionHandler, overlay)
    private val menuBinder: PlaybackButtonHolder = PlaybackButtonHolder(view, actionHandler)

    init {
        // A tap on the card opens the item, and a tap on the avatar opens the section link.
        view.setOnClickListener { onItemClick(view) }
        avatarView.setOnClickListener { onLinkClick() }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // The cast throws ClassCastException if the item is not a PostItem.
        genericItem = packageItem as PostItem
        boundSection = section

        headerBinder.bindPackageItem(genericItem)

        val feedItem = genericItem.item.feedItem

        footerBinder.bind(feedItem, genericItem.isClickable)
        menuBinder.bind(genericItem.item)

        // Square items get a 1:1 image box; all others get 1.7778, which is about 16:9.
        imageContainer?.setAspectRatio(if (genericItem.item is SquareItem) 1f else 1.7778f)

        val context = itemView.context
        if (singleImage != null) {
            ImageLoader.createBuilder(context).withValidImage(genericItem.images?.firstOrNull()).into(singleImage)
        } else {
            val images = genericItem.images?.map { FLMediaViewGroup.MediaItem.Image(it) }
            // If there are no images, the body may use 4 lines and the image box and spacer
            // collapse. If there are images, the body is cut to 2 lines to leave room for them.
            if (images.isNullOrEmpty()) {
                bodyView?.maxLines = 4
                imageContainer?.visibility = View.GONE
                imageSpacer?.visibility = View.GONE
            } else {
                bodyView?.maxLines = 2
                imageContainer?.visibility = View.VISIBLE
                imageSpacer?.visibility = View.VISIBLE
                mediaGroup?.setMediaItems(images, null, null)
            }
        }

        // The paywall marker shows only when the item reports isHighQuality.
        paywallIndicator.visibility = if (genericItem.item.isHighQuality()) View.VISIBLE else View.GONE
        paywallIndicator.setOverlay(overlay)
        paywallIndicator.setUseSmallVariant(smallVariant)

        // When the item has a position, the title gets a colored rank prefix. For example,
        // position 3 and title "News" give "3. News" with only "3. " in labelColor. A null
        // position leaves the plain title.
        val titleText = genericItem.position?.let {
            SpannableStringBuilder().apply {
                // Set highlight color
                val span = ForegroundColorSpan(labelColor)
                val start = length
                append("$it. ")
                // The span covers just the prefix, from start to the current length. Its exclusive
                // end keeps the title appended next out of the color.
                setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                append(genericItem.title)
            }.let { SpannedString(it) }
        } ?: genericItem.title
        titleView.text = titleText

        // The medium and large types share one layout, so only the large type shows the subtitle
        // as body text and medium hides the body view.
        if (genericItem.type == PackageItemType.ViewTypes.ViewType.ITEM_POST_LARGE) {
            bodyView?.setTextOrHide(genericItem.subtitle)
        } else {
            bodyView?.visibility = View.GONE
        }

        // The avatar shows only when the section link has an image and the footer is not high
        // quality. In every other case it is hidden, so a reused view never keeps an old avatar.
        genericItem.sectionLink?.image?.let {
            if (!footerBinder.isHighQuality) {
                avatarView.visibility = View.VISIBLE
                ImageLoader.createBuilder(context)
                        .withValidImage(it)
                        .placeholder(R.drawable.avatar_placeholder)
                        .circleCrop()
                        .into(avatarView)
            } else {
                avatarView.visibility = View.GONE
            }
        } ?: run { avatarView.visibility = View.GONE }

        // In overlay mode the attribution uses the fixed overlay color, and otherwise the theme
        // attribute. The EntryItem attribution is passed only when the item is an EntryItem and is
        // null otherwise. Clicking a link in the text opens that section link.
        publisherNameView.text = AttributionFormatter.format(
                context,
                genericItem.sectionLink,
                genericItem.displayName,
                genericItem.item.feedItem.itemPrice,
                if (overlay) defaultColor else context.resolveAttrData(R.attr.attributionTextColor),
                FlipboardManager.instance.normalTypeface,
                genericItem.item is ContentItem<*>,
                (genericItem.item as? EntryItem)?.attribution(),
                {actionHandler.openSectionLink(it)}
        )
        // The publisher badge goes on the left when highQuality is set; a resource id of 0 clears
        // all four drawables.
        publisherNameView.setCompoundDrawablesWithIntrinsicBounds(if (genericItem.highQuality) R.drawable.publisher_badge else 0, 0, 0, 0)
    }

    /**
     * Counts the bound post as seen: it is marked read in the section it was bound in. Does
     * nothing before the first bind.
     */
    fun logImpression() {
        if (::genericItem.isInitialized) {
            FlipboardManager.instance.markItemRead(boundSection, genericItem.item.feedItem)
        }
    }

    /**
     * Only the paywall indicator is redrawn; the other bound views keep their state until the next
     * bind.
     */
    fun refresh() {
        paywallIndicator.refresh()
    }

    private fun onItemClick(view: View) {
        actionHandler.onItemClicked(genericItem.item, view, "layout")
    }

    private fun onLinkClick() {
        genericItem.sectionLink?.let { actionHandler.openSectionLink(it) }
    }

    companion object Factory {
        fun create(
                section: Section,
                viewType: PackageItemType.ViewTypes.ViewType,
                parent: ViewGroup,
                actionHandler: SectionActions)
                : GenericItemViewHolder {
            // Medium and large share the medium layout, and the full-page type uses the large
            // layout. Any other view type throws IllegalArgumentException.
            val layout = when (viewType) {
                PackageItemType.ViewTypes.ViewType.ITEM_POST_SMALL -> R.layout.post_grid_item_small
                PackageItemType.ViewTypes.ViewType.ITEM_POST_MEDIUM, PackageItemType.ViewTypes.ViewType.ITEM_POST_LARGE -> R.layout.post_grid_item_medium
                PackageItemType.ViewTypes.ViewType.ITEM_POST_FULL_PAGE -> R.layout.post_grid_item_large
                else -> throw IllegalArgumentException("View type ($viewType) is not supported by ${GenericItemViewHolder::class.java.simpleName}!")
            }
            // Inflated with the parent's layout params but not attached to it; attaching is left
            // to the parent list.
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

            // Only the full-page type gets overlay styling, and only the small type gets the small
            // paywall marker.
            return GenericItemViewHolder(
                    section = section,
                    view = view,
                    overlay = viewType == PackageItemType.ViewTypes.ViewType.ITEM_POST_FULL_PAGE,
                    smallVariant = viewType == PackageItemType.ViewTypes.ViewType.ITEM_POST_SMALL,
                    actionHandler = actionHandler
            )
        }


    }

}
