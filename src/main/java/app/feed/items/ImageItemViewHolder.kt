/*
 * Binds an ImageItem into one of two inflated image layouts and routes taps to the section action
 * handler. The factory picks the layout from the view type and fixes the full-page style for the
 * holder's life, and the action bar and footer binder receive that style when they are built. bind
 * must run before any tap, because both click handlers read the item it stores.
 */
package app.feed.items

import ads.SectionActions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.feed.items.PackageItemType.ViewTypes.ViewType.ITEM_IMAGE
import app.feed.items.PackageItemType.ViewTypes.ViewType.ITEM_IMAGE_FULL_PAGE
import app.util.nullIfBlank
import app.util.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.service.Section
import flipboard.util.ImageLoader

class ImageItemViewHolder private constructor(
    section: Section,
    view: View,
    isFullPageStyle: Boolean,
    private val actionHandler: SectionActions
) : ItemViewHolder(view) {

    private lateinit var imageItem: ImageItem

    private val image: FLMediaView = view.findViewById(R.id.package_item_image_image)
    private val title: TextView = view.findViewById(R.id.package_item_image_title)
    private val subtitle: TextView = view.findViewById(R.id.package_item_image_subtitle)
    private val actionBar: ActionBarViewHolder = ActionBarViewHolder(view, actionHandler, showTimestamp = true, highlighted = isFullPageStyle)
    private val linkHandler: ItemFooterBinder = ItemFooterBinder(section, view, actionHandler, isFullPageStyle)

    init {
        // The whole card opens the item, while the subtitle has its own listener, so taps on the
        // subtitle open the section link instead.
        view.setOnClickListener { onItemClick(view) }
        subtitle.setOnClickListener { onLinkClick(it) }
    }

    private fun onItemClick(itemView: View) =
        actionHandler.onItemClicked(imageItem.item, itemView, "layout")

    /**
     * Does nothing when the item has no link.
     */
    private fun onLinkClick(view: View) =
        imageItem.link?.let { link -> actionHandler.openSectionLink(link) }

    override fun bind(packageItem: PackageItem, section: Section) {
        // The cast throws for any other item type; the stored item also serves the click handlers.
        imageItem = packageItem as ImageItem

        actionBar.bindPackageItem(imageItem)

        val item = imageItem.item.feedItem
        linkHandler.bind(item, imageItem.isFullWidth)

        // Clears what an earlier bind left in this reused view before the new image loads.
        image.clear()

        ImageLoader
            .createBuilder(itemView.context)
            .withValidImage(imageItem.image)
            .into(image)

        title.setTextOrHide(imageItem.title)
        // Link text wins unless it is blank: linkText "  " with subtitle "Daily" shows "Daily".
        subtitle.setTextOrHide(imageItem.linkText?.nullIfBlank() ?: imageItem.subtitle)
    }

    companion object Factory {
        fun create(
            section: Section,
            viewType: PackageItemType.ViewTypes.ViewType,
            parent: ViewGroup,
            actionHandler: SectionActions
        ) : ImageItemViewHolder {
            val view = LayoutInflater.from(parent.context).let { factory ->
                factory.inflate(when (viewType) {
                    ITEM_IMAGE -> R.layout.layout_item_image
                    ITEM_IMAGE_FULL_PAGE -> R.layout.layout_full_page_image_item
                    else -> {
                        // Any view type other than the two image types fails here, with a message
                        // naming the type and this class.
                        val simpleName = ImageItemViewHolder::class.java.simpleName
                        throw IllegalArgumentException("View type ($viewType) is not supported by $simpleName!")
                    }
                }, parent, false)
            }
            val isFullPageStyle = viewType == ITEM_IMAGE_FULL_PAGE
            return ImageItemViewHolder(section, view, isFullPageStyle, actionHandler)
        }
    }
}
