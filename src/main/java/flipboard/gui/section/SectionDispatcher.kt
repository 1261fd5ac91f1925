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
 * Opens what a section screen links to: items, sections and item menus, for the screen, section
 * and nav-from value of a [SectionNavigation].
 */
internal object SectionDispatcher {

    /**
     * Opens an item the way a tap on it in the feed does, or the feed of a section.
     */
    fun showItemDetail(navigation: SectionNavigation, target: DetailItems) {
        when (target) {
            is DetailItems.Item -> openFeedItem(navigation, target.item, target.sourceSection, target.itemView)
            is DetailItems.SectionEntry -> SectionLauncher.createFromSection(target.section)
                .launch(navigation.flipboardActivity, navigation.navFrom, firstItemFilter = navigation.usageFilter)
        }
    }

    fun showItemInFlip(navigation: SectionNavigation, target: FlipItems) {
        when (target) {
            is FlipItems.Item -> openFeedItem(navigation, target.item, null, null)
            is FlipItems.Section -> SectionLauncher.createFromSection(target.section)
                .launch(navigation.flipboardActivity, navigation.navFrom, firstItemFilter = navigation.usageFilter)
        }
    }

    fun showLayoutItem(navigation: SectionNavigation, target: ItemSpecs) {
        when (target) {
            is ItemSpecs.Item -> SocialActions.openItemDetail(target.item, navigation.flipboardActivity, navigation.navFrom)
        }
    }

    fun showCarouselItem(navigation: SectionNavigation, target: SectionItemHolder) {
        when (target) {
            is SectionItemHolder.ItemHolder -> openFeedItem(navigation, target.item, null, target.view)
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
