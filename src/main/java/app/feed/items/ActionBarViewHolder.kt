/*
 * Drives the share, like, flip and overflow buttons and the optional timestamp of an item's action
 * bar inside a feed row. The constructor tints the icons, wires each button to a SectionActions
 * call, and ties a commentary observer to the view's window attachment. bind then sets the current
 * FeedItem, moves that observer to it and decides which buttons show. Highlight state is shared by
 * setHighlighted, iconColor and updateLikeIcon, so the like icon is repainted when either the
 * highlight or the item's like state changes. bind must run before the view is attached or
 * clicked, because those paths read the lateinit feedItem.
 */
package app.feed.items

import ads.SectionActions
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import app.util.ColorUtils
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.resolveAttrData
import app.time.DateFormatter
import com.flipboard.data.models.FeedEntry
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import res.Colors
import res.Dimens
import res.Drawables
import res.ResIds

class ActionBarViewHolder(
    private val itemView: View,
    actionHandler: SectionActions,
    private val showTimestamp: Boolean,
    private var highlighted: Boolean
) {
    /**
     * Set by bind and read by the attach listener and every click handler, so it must be assigned
     * before either runs.
     */
    private lateinit var feedItem: FeedItem
    /**
     * One observer per holder is reused across items, so bind and the attach listener remove
     * exactly the instance they added.
     */
    private lateinit var commentaryObserver: FeedItem.CommentaryChangedObserver
    private val shareButton: ImageView = itemView.findViewById(ResIds.package_item_action_bar_share)
    private val likeButton: ImageView = itemView.findViewById(ResIds.package_item_action_bar_like)
    private val flipButton = itemView.findViewById<ImageView>(ResIds.package_item_action_bar_flip)
    private val overflowButton = itemView.findViewById<ImageView>(ResIds.package_item_action_bar_overflow)
    private val timestampView = itemView.findViewById<TextView>(ResIds.package_item_action_bar_timestamp)
    /**
     * Resolved once at construction and used for both the icon tint and the timestamp text while
     * highlighted.
     */
    private val activeColor = itemView.context.getColorCompat(Dimens.action_bar_highlight)

    init {
        // force is true so the tints are applied even though highlighted already equals its
        // constructor value. The like icon is skipped here because no item is bound yet.
        this.setHighlighted(highlighted, true)

        val observer = object : FeedItem.CommentaryChangedObserver {
            override fun onCommentaryChanged(item: FeedItem) {
                updateLikeIcon(item.isLiked)
            }
        }
        commentaryObserver = observer

        // Registering only while attached means the item holds the observer, and through it this
        // holder, only while the row is in the window.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                feedItem.addObserver(observer)
            }

            override fun onViewDetachedFromWindow(v: View) {
                feedItem.removeObserver(observer)
            }
        })

        shareButton.setOnClickListener { h: View -> onShareClick(actionHandler, this, h) }
        likeButton.setOnClickListener { h: View -> onLikeClick(actionHandler, this, h) }
        flipButton.setOnClickListener { view -> onFlipClick(actionHandler, this, view) }
        overflowButton.setOnClickListener { view -> onOverflowClick(actionHandler, this, view) }
    }

    private fun onShareClick(
        actionHandler: SectionActions,
        actionBarViewHolder: ActionBarViewHolder,
        view: View
    ) {
        actionHandler.openItemInFlipMode(actionBarViewHolder.feedItem)
    }

    private fun onLikeClick(
      actionHandler: SectionActions,
      actionBarViewHolder: ActionBarViewHolder,
      view: View
  ) {
      actionHandler.openCarouselItem(actionBarViewHolder.feedItem, view)
    }

    private fun onFlipClick(
        actionHandler: SectionActions,
        actionBarViewHolder: ActionBarViewHolder,
        view: View
    ) {
        actionHandler.openItemDetail(actionBarViewHolder.feedItem, actionBarViewHolder.itemView)
    }

    private fun onOverflowClick(
        actionHandler: SectionActions,
        actionBarViewHolder: ActionBarViewHolder,
        view: View
    ) {
        actionHandler.showOverflowMenu(actionBarViewHolder.feedItem, view, actionBarViewHolder.itemView, false, false, false)
    }

    /**
     * Recomputed on each read, so a tint taken after setHighlighted reflects the new state.
     */
    private val iconColor: Int
        get() = if (highlighted) {
            activeColor
        } else {
            itemView.context.resolveAttrData(Colors.action_bar_icon)
        }

    fun bind(feedItem: FeedItem, timestamp: Long? = null) {
        val previous = if (::feedItem.isInitialized) this.feedItem else null
        this.feedItem = feedItem
        // When the view is detached, nothing is swapped here and the attach listener adds the
        // observer to the new item later. Rebinding the same item skips the swap, which avoids a
        // second addObserver call.
        if (previous !== feedItem && itemView.isAttachedToWindow) {
            previous?.removeObserver(commentaryObserver)
            feedItem.addObserver(commentaryObserver)
        }
        shareButton.isVisible = feedItem.canShareUrl()
        // Guest users never see the like button.
        if (feedItem.isLikeable && !FlipboardManager.instance.user.isGuest) {
            likeButton.isVisible = true
            updateLikeIcon(this.feedItem.isLiked)
        } else {
            likeButton.isVisible = false
        }
        flipButton.isVisible = this.feedItem.canShareUrl()
        timestampView.isVisible = showTimestamp

        if (showTimestamp) {
            // An explicit timestamp wins over dateCreated. A value of zero or less gives null
            // text, which leaves the view blank.
            timestampView.text = (timestamp ?: feedItem.dateCreated)
                .takeIf { it > 0 }
                ?.let { DateFormatter.format(it, itemView.context, false) }
        }
    }

    /**
     * The default reads item.timestamp, so bindPackageItem passes the entry's own time.
     */
    fun bindItem(item: FeedEntry<FeedItem>, timestamp: Long? = item.timestamp) {
        bind(item.feedItem, timestamp)
    }

    fun bindPackageItem(packageItem: ItemCardViewHolder<out FeedEntry<FeedItem>>) {
        bindItem(packageItem.item)
    }

    fun setHighlighted(h: Boolean, force: Boolean = false) {
        // Without force, an unchanged flag leaves every tint as it is.
        if (force || highlighted != h) {
            highlighted = h
            ImageViewCompat.setImageTintList(shareButton,
                ColorStateList.valueOf(iconColor))
            ImageViewCompat.setImageTintList(flipButton,
                ColorStateList.valueOf(iconColor))
            ImageViewCompat.setImageTintList(overflowButton,
                ColorStateList.valueOf(iconColor))
            timestampView.setTextColor(
                if (highlighted) {
                    activeColor
                } else {
                    itemView.context.resolveAttrData(Colors.action_bar_text)
                }
            )

            if (::feedItem.isInitialized) {
                updateLikeIcon(this.feedItem.isLiked)
            }
        }
    }

    private fun updateLikeIcon(liked: Boolean) {
        // The liked drawable keeps its own colors. The unliked one is mutated first, so the color
        // filter changes only this copy and not the shared drawable state that other views use.
        val icon = if (liked) {
            likeButton.context.getDrawableCompat(Drawables.ic_liked)
        } else {
            likeButton.context.getDrawableCompat(Drawables.ic_like).mutate().apply {
                colorFilter = ColorUtils.getColorFilter(iconColor)
            }
        }

        likeButton.setImageDrawable(icon)
    }
}
