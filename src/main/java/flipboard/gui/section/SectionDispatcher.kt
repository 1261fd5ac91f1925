package flipboard.gui.section

import android.view.View
import androidx.annotation.ColorRes
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.Section
import flipboard.util.SocialActions

/**
 * Items and sections opened in the detail screen.
 */
sealed class DetailItems {
    /**
     * An item; [itemView] is the view it was tapped in, [sourceSection] the section it comes from
     * when the navigation names none.
     */
    class Item(
        val item: FeedItem,
        val itemView: View?,
        val sourceSection: Section?,
        val contentView: View?,
        @ColorRes val backgroundColor: Int,
    ) : DetailItems()

    /**
     * The feed of a section.
     */
    class SectionEntry(
        val section: Section,
        val itemView: View? = null,
        val sourceSection: Section? = null,
        val contentView: View? = null,
        @ColorRes val backgroundColor: Int = 0,
    ) : DetailItems()
}

/**
 * An item or a section opened page by page.
 */
sealed class FlipItems {
    class Item(val item: FeedItem) : FlipItems()
    class Section(val section: flipboard.service.Section) : FlipItems()
}

/**
 * An item opened in its own layout (its detail section, or a section made of it).
 */
sealed class ItemSpecs {
    class Item @JvmOverloads constructor(val item: FeedItem, val expanded: Boolean = false) : ItemSpecs()
}

/**
 * The overflow menu of an item: the button it drops from, the item's view and the screen's content
 * view, and which entries it offers.
 */
sealed class OverflowItems {
    class Item(
        val item: FeedItem,
        val overflowButton: View,
        val itemView: View?,
        val contentView: View?,
        @ColorRes val backgroundColor: Int,
        val saveItemEnabled: Boolean,
        val isAd: Boolean,
        val audioItemEnabled: Boolean,
    ) : OverflowItems()
}

/**
 * Opens what a section screen links to (items, sections and item menus) and runs the like, share
 * and flip buttons of its rows, for the screen, section and nav-from value of a [SectionNavigation].
 */
internal object SectionDispatcher {

    /**
     * Opens an item the way a tap on it in the feed does.
     */
    fun showItem(navigation: SectionNavigation, target: DetailItems.Item) {
        openFeedItem(navigation, target.item, target.sourceSection, target.itemView)
    }

    /**
     * Flips an item into a magazine (the flip button of its row), or opens the feed of a section.
     */
    fun showItemDetail(navigation: SectionNavigation, target: DetailItems) {
        when (target) {
            is DetailItems.Item -> CoreActionHandler.flip(navigation.actionContext(), FlipTarget.Item(target.item, target.itemView))
            is DetailItems.SectionEntry -> SectionLauncher.createFromSection(target.section)
                .launch(navigation.flipboardActivity, navigation.navFrom, firstItemFilter = navigation.usageFilter)
        }
    }

    /**
     * Opens the share sheet of an item (the share button of its row), or opens a section.
     */
    fun showItemInFlip(navigation: SectionNavigation, target: FlipItems) {
        when (target) {
            is FlipItems.Item -> CoreActionHandler.share(navigation.actionContext(), ShareTarget.Item(target.item))
            is FlipItems.Section -> SectionLauncher.createFromSection(target.section)
                .launch(navigation.flipboardActivity, navigation.navFrom, firstItemFilter = navigation.usageFilter)
        }
    }

    fun showLayoutItem(navigation: SectionNavigation, target: ItemSpecs) {
        when (target) {
            is ItemSpecs.Item -> SocialActions.openItemDetail(target.item, navigation.flipboardActivity, navigation.navFrom)
        }
    }

    /**
     * Likes an item, or takes the like back (the like button of its row, which anchors the
     * follow-author prompt).
     */
    fun showCarouselItem(navigation: SectionNavigation, target: SectionItemHolder) {
        when (target) {
            is SectionItemHolder.ItemHolder -> CoreActionHandler.like(navigation.actionContext(), LikeTarget.Item(target.item, target.view))
        }
    }

    fun showOverflow(navigation: SectionNavigation, target: OverflowItems) {
        when (target) {
            is OverflowItems.Item -> {
                val section = navigation.section ?: return
                SectionActions.showOverflowMenu(
                    navigation.flipboardActivity, target.overflowButton, target.item, section, target.itemView,
                    null, target.contentView?.height ?: 0, !target.isAd, target.saveItemEnabled, true,
                    target.item.isLiked, navigation.isAutoOpen, navigation.usageFilter
                )
            }
        }
    }

    private fun SectionNavigation.actionContext() = ActionContext(flipboardActivity, section, navFrom, filter = usageFilter)

    /**
     * Opens an item of [section] (or of [sourceSection]) as a tapped feed entry; an item that makes
     * no feed entry, or has no section, opens its own layout.
     */
    private fun openFeedItem(navigation: SectionNavigation, item: FeedItem, sourceSection: Section?, itemView: View?) {
        val section = navigation.section ?: sourceSection
        val entry = item.toValidItem()
        if (section == null || entry == null) {
            SocialActions.openItemDetail(item, navigation.flipboardActivity, navigation.navFrom)
            return
        }
        openItem(
            entry, section, null, navigation.flipboardActivity, false, itemView, navigation.navFrom,
            filter = navigation.usageFilter
        )
    }
}
