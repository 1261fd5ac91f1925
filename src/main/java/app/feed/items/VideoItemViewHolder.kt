/*
 * Binds one video card from a VideoItem: the header, footer and playback menu binders, the media
 * images, the title, the publisher avatar, the attribution line and the timestamp fill one of two
 * inflated layouts. The Factory chooses the small or medium layout, and the constructor looks up
 * every view as non-null, so each layout must contain every id used here. Styling is always
 * non-overlay: the header and footer get false for overlay, and the attribution always uses the
 * theme color. bind has to run before any click, because videoItem is lateinit and is set only
 * there.
 */
package app.feed.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import flipboard.gui.FLMediaView
import flipboard.gui.FLMediaViewGroup
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.util.ImageLoader

import ads.AttributionFormatter
import ads.SectionActions

import app.R

import app.time.DateFormatter

import app.util.resolveAttrData

import com.flipboard.data.models.ContentItem

/**
 * Holder for item containing video
 */
class VideoItemViewHolder private constructor(
        section: Section,
        view: View,
        private val actionHandler: SectionActions)
    : ItemViewHolder(view) {

    /**
     * These fields are non-null, so a layout missing one of the ids fails when the holder is built
     * rather than later in bind.
     */
    private val mediaGroup: FLMediaViewGroup = view.findViewById(R.id.video_media_group)
    private val titleView: TextView = view.findViewById(R.id.video_title)
    private val avatarView: FLMediaView = view.findViewById(R.id.video_avatar)
    private val publisherNameView: TextView = view.findViewById(R.id.video_publisher_name)
    private val timestampView: TextView = view.findViewById(R.id.video_timestamp)
    private val itemInfo: ActionBarViewHolder = ActionBarViewHolder(view, actionHandler, false, false)
    /**
     * Built with overlay off plus an extra true flag that the post holder's footer does not pass.
     */
    private val footerBinder: ItemFooterBinder = ItemFooterBinder(section, view, actionHandler, false, true)
    private val menuBinder: PlaybackButtonHolder = PlaybackButtonHolder(view, actionHandler)

    /**
     * Set on each bind and read by both click handlers.
     */
    private lateinit var videoItem: VideoItem

    init {
        view.setOnClickListener { onItemClick(view) }
        avatarView.setOnClickListener { onLinkClick() }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        videoItem = packageItem as VideoItem
        itemInfo.bindPackageItem(videoItem)
        val feedItem = videoItem.item.feedItem

        footerBinder.bind(feedItem, videoItem.isClickable)
        menuBinder.bind(videoItem.item)

        val context = itemView.context
        val images = videoItem.images?.map { FLMediaViewGroup.MediaItem.Image(it) }
        // With no images, the media group is hidden and the playback menu is hidden with it.
        // Because menuBinder.bind has already run above, this hide overrides whatever that bind
        // showed.
        if (images.isNullOrEmpty()) {
            mediaGroup.visibility = View.GONE
            menuBinder.hide()
        } else {
            mediaGroup.visibility = View.VISIBLE
            mediaGroup.setMediaItems(images, null, null)
        }

        titleView.text = videoItem.title

        // The avatar shows only when the section link has an image and the footer is not high
        // quality. Otherwise it is hidden explicitly, so a reused view never keeps an old avatar.
        videoItem.sectionLink?.image?.let {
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

        // Always uses the theme's attribution color, and passes the item's attributionLabel.
        // Clicking a link in the text opens that section link.
        publisherNameView.text = AttributionFormatter.format(
                context,
                videoItem.sectionLink,
                videoItem.displayName,
                videoItem.item.feedItem.itemPrice,
                context.resolveAttrData(R.attr.attributionTextColor),
                FlipboardManager.instance.normalTypeface,
                videoItem.item is ContentItem<*>,
                videoItem.item.attributionLabel(),
                {actionHandler.openSectionLink(it)}
        )
        // The publisher badge goes on the left for highQuality items; a resource id of 0 clears
        // all four drawables.
        publisherNameView.setCompoundDrawablesWithIntrinsicBounds(if (videoItem.highQuality) R.drawable.publisher_badge else 0, 0, 0, 0)

        // A null timestamp sets null text, which blanks the view instead of leaving a previous
        // item's time.
        timestampView.text = videoItem.item.timestamp?.let { DateFormatter.format(it, itemView.context, false) }
    }

    private fun onItemClick(view: View) {
        actionHandler.onItemClicked(videoItem.item, view, "layout")
    }

    private fun onLinkClick() {
        videoItem.sectionLink?.let { actionHandler.openSectionLink(it) }
    }

    companion object Factory {
        fun create(
                section: Section,
                viewType: PackageItemType.ViewTypes.ViewType,
                parent: ViewGroup,
                actionHandler: SectionActions) : VideoItemViewHolder {
            // Only the small and medium video types have layouts; any other type throws
            // IllegalArgumentException.
            val layout = when(viewType) {
                PackageItemType.ViewTypes.ViewType.ITEM_VIDEO_SMALL -> R.layout.video_grid_item_small
                PackageItemType.ViewTypes.ViewType.ITEM_VIDEO_MEDIUM -> R.layout.video_grid_item_medium
                else -> throw IllegalArgumentException("View type ($viewType) is not supported by ${VideoItemViewHolder::class.java.simpleName}!")
            }
            // Inflated with the parent's layout params but not attached; attaching is left to the
            // parent list.
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return VideoItemViewHolder(section, view, actionHandler)
        }

    }
}
