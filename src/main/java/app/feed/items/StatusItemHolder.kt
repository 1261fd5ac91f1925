package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import ads.SectionActions
import ads.TextUtils2
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.res.Dimens
import app.res.Drawables
import app.res.Layouts
import app.res.ResIds
import app.res.Strings
import app.util.getColorCompat
import app.util.setTextOrHide
import com.flipboard.data.models.VideoEntry
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageLoader

class StatusItemHolder private constructor(
    section: Section,
    view: View,
    private val actionHandler: SectionActions,
    isSectionLayout: Boolean
) : ItemViewHolder(view) {
    private val textContainer: View = view.findViewById(ResIds.status_text_container)
    private val numberView: TextView = view.findViewById(ResIds.status_number)
    private val textView: TextView = view.findViewById(ResIds.status_text)
    private val embeddedContainer: View = view.findViewById(ResIds.status_embedded_container)
    private val embeddedTitle: TextView = view.findViewById(ResIds.status_embedded_title)
    private val embeddedMedia: FLMediaView? = view.findViewById(ResIds.status_embedded_media)
    private val embeddedPublisher: TextView = view.findViewById(ResIds.status_embedded_publisher_name)
    private val embeddedImage: FLMediaView = view.findViewById(ResIds.status_embedded_image)
    /**
     * Falls back to the image itself when the layout has no container, so visibility toggles still
     * hide the image.
     */
    private val embeddedImageContainer: View = view.findViewById<View>(ResIds.status_embedded_image_container) ?: embeddedImage
    /**
     * Set in bind. The click listeners read it at tap time, so they follow the latest bind.
     */
    private lateinit var statusItem: StatusPackageItem
    private val headerHolder = ActionBarViewHolder(view, actionHandler, true, false)
    private val contentHolder = ItemFooterBinder(section, view, actionHandler, false)
    // Section-sized status layouts have no playback button
    private val playbackHolder = if (isSectionLayout) null else PlaybackButtonHolder(view, actionHandler)

    init {
        view.setOnClickListener {
            actionHandler.onItemClicked(statusItem.statusItem, view, "layout")
        }
        embeddedContainer.setOnClickListener { embeddedItemView ->
            statusItem.coverItemHolder?.let {
                actionHandler.onItemClicked(it.item, embeddedItemView, "layout")
            }
        }
    }
    override fun bind(packageItem: PackageItem, section: Section) {
        statusItem = packageItem as StatusPackageItem

        headerHolder.bindPackageItem(packageItem)

        val item = statusItem.statusItem.feedItem as FeedItem
        contentHolder.bind(item, statusItem.isFullWidth)
        // The playback button follows the embedded item. With no embed it gets null and hides the
        // icon.
        playbackHolder?.bind(statusItem.coverItemHolder?.item)

        numberView.setTextOrHide(packageItem.indexLabel)

        val context = itemView.context
        // A status that is entirely one URL is dropped. The text stays null and its container is
        // hidden.
        var statusId = packageItem.statusId.takeUnless { Patterns.WEB_URL.matcher(it).matches() }
        val text = statusId?.let {
            val sectionLinks = packageItem.sectionLinks
            // Section links in the text become tappable spans that open the linked section.
            TextUtils2.linkifySectionLinks(it, sectionLinks, context.getColorCompat(Dimens.link_color)) { sectionLink ->
                actionHandler.openSectionLink(sectionLink)
            }
        }

        textView.text = text
        textContainer.isVisible = !text.isNullOrBlank()

        packageItem.coverItemHolder?.let { coverItem ->
            embeddedContainer.isVisible = true

            embeddedTitle.text = coverItem.title

            // Video embeds append the YouTube label. The trim removes stray spacing when the
            // publisher name is empty.
            val publisher = if (coverItem.item is VideoEntry) context.getString(Strings.embedded_publisher_format, coverItem.publisherName.orEmpty(), context.getString(Strings.youtube)).trim()
            else coverItem.publisherName
            embeddedPublisher.text = publisher

            val image = coverItem.image
            if (image != null) {
                embeddedImageContainer.isVisible = true
                ImageLoader.createBuilder(context).withValidImage(image).into(embeddedImage)
            } else {
                embeddedImageContainer.isGone = true
            }

            embeddedMedia?.let {
                val valid = coverItem.publisherImage
                if (valid == null) {
                    it.isGone = true
                } else {
                    it.isVisible = true
                    ImageLoader.createBuilder(context)
                        .circleCrop()
                        .placeholder(Drawables.publisher_placeholder)
                        .withValidImage(valid)
                        .into(it)
                }
            }

            // With an embed below, the text is capped at 3 lines. Without one, it may use 10.
            textView.maxLines = 3
        } ?: run {
            embeddedContainer.isGone = true
            textView.maxLines = 10
        }
    }

    companion object {
        fun createHolder(section: Section, viewType: ViewType, parent: ViewGroup, actionHandler: SectionActions): StatusItemHolder {
            // Any view type other than section or small uses the default layout. Only the section
            // layout omits the playback button.
            val layoutId = when (viewType) {
                ViewType.ITEM_STATUS_SECTION -> Layouts.status_item_section
                ViewType.ITEM_STATUS_SMALL -> Layouts.status_item_small
                else -> Layouts.status_item
            }
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return StatusItemHolder(section, view, actionHandler, viewType == ViewType.ITEM_STATUS_SECTION)
        }
    }
}
