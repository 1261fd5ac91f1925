package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem

/**
 * What a like acts on: the item, and the view the like was started from when there is one.
 */
sealed interface LikeTarget {
    val item: FeedItem
    val view: View?

    class Item @JvmOverloads constructor(
        override val item: FeedItem,
        override val view: View?,
        val topicName: String? = null,
    ) : LikeTarget
}

/**
 * What a flip acts on: an item, or a plain URL (a page the reader has navigated to).
 */
sealed interface FlipTarget {
    val view: View?

    class Item @JvmOverloads constructor(
        val item: FeedItem,
        override val view: View? = null,
        val topicName: String? = null,
    ) : FlipTarget

    class Url(val url: String, override val view: View?) : FlipTarget
}

/**
 * What a share acts on. [Item] opens the share sheet for the item; the optional views and content
 * height place the sheet over the screen it was opened from.
 */
sealed interface ShareTarget {
    val item: FeedItem

    class Item @JvmOverloads constructor(
        override val item: FeedItem,
        val view: View? = null,
        val shareButton: View? = null,
        val contentHeight: Int = 0,
    ) : ShareTarget
}

/**
 * Shares the link of the item (its source URL) rather than the item.
 */
class ShareUrlTarget(override val item: FeedItem) : ShareTarget

/**
 * What the comments screen opens for; [showComments] opens it on the existing comments, otherwise
 * it opens ready to write one.
 */
sealed interface CommentTarget {
    val item: FeedItem
    val showComments: Boolean

    class Item @JvmOverloads constructor(
        override val item: FeedItem,
        override val showComments: Boolean = false,
    ) : CommentTarget
}

/**
 * The item whose overflow menu opens, anchored on [view].
 */
sealed interface MenuTarget {
    val item: FeedItem
    val view: View

    class Item(override val item: FeedItem, override val view: View) : MenuTarget
}

/**
 * An item a Mastodon boost acts on.
 */
class BoostTarget(val item: FeedItem)

/**
 * A plain item for the social actions that need nothing more than the item: like, comment and
 * flip.
 */
sealed interface SocialTarget {
    val item: FeedItem

    class Item(override val item: FeedItem) : SocialTarget, LikeTarget, CommentTarget, FlipTarget {
        override val view: View?
            get() = null
        override val showComments: Boolean
            get() = true
    }
}

/**
 * Opens the topic of an item.
 */
object TopicAction {
    class Args(val item: FeedItem, val navContext: String?, val topicName: String?)
}
