/*
 * Renders a hero card for a feed item with a section tile image, title, fixed type label, author
 * avatar, and author name with an optional verified badge. A section-actions button is shown only
 * in a home-carousel cover with a qualifying section. bind fills every view and sets the click
 * listeners. The section-actions button leads to handleSectionActions, the publisher block to
 * openSectionLink and the overflow bar to showItemMenu. setHomeCarouselCover must be called before
 * bind for the actions button to be considered.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.toValidSectionLink
import ads.activity
import flipboard.gui.FLMediaView
import flipboard.gui.ActionMenu as ItemPopupMenu
import flipboard.gui.board.BoardActions
import flipboard.gui.board.BoardDialogs
import flipboard.gui.section.OverflowItems
import flipboard.gui.section.SectionDispatcher
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.SectionNavigation
import flipboard.io.SectionFollowManager
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ImageLoader
import rx.NoOpObserver
import res.Drawables
import res.Layouts
import res.ResIds
import res.StringRes
import app.util.setTextOrHide

class HeroItemView(context: Context) : ConstraintLayout(context), SectionItem {

    private val heroItemViewLayout: View = LayoutInflater.from(context).inflate(Layouts.storyboard_hero_item_view, this)
    private val heroImage: FLMediaView = heroItemViewLayout.findViewById(ResIds.storyboard_hero_item_image)
    private val sectionActions: ImageView = heroItemViewLayout.findViewById(ResIds.storyboard_hero_item_section_actions)
    /**
     * Captured once at construction, so that a later bind can restore the default background after
     * an earlier bind set the alternate one.
     */
    private val sectionActionsBackground = sectionActions.background
    private val title: TextView = heroItemViewLayout.findViewById(ResIds.storyboard_hero_item_title)
    private val headerDetailContainer: View = heroItemViewLayout.findViewById(ResIds.storyboard_item_header_detail_container)
    private val itemType: TextView = headerDetailContainer.findViewById(ResIds.franchise_carousel_item_type)
    private val publisherDetailContainer: View = heroItemViewLayout.findViewById(ResIds.storyboard_item_publisher_detail_container)
    private val publisherAvatar: FLMediaView = publisherDetailContainer.findViewById(ResIds.storyboard_item_publisher_avatar)
    private val curatorName: TextView = publisherDetailContainer.findViewById(ResIds.storyboard_item_curator_name)
    private val overflowBar: View = heroItemViewLayout.findViewById(ResIds.storyboard_item_action_bar_overflow)

    /**
     * Read only inside bind, so changing it has no visible effect until the next bind.
     */
    private var homeCarouselCover = false
    private lateinit var feedItem: FeedItem
    override val item: FeedItem
        get() = feedItem
    override val view: HeroItemView
        get() = this

    override fun bind(section: Section?, fallbackSection: Section?, item: FeedItem?) {
        // Both checks return before feedItem is set, so the previous item and views stay bound.
        if (fallbackSection == null) return
        if (item == null) return
        feedItem = item
        val tileImage = item.section?.tileImage
        if (tileImage != null) {
            heroImage.visibility = VISIBLE
            ImageLoader.createBuilder(context).withImage(tileImage).into(heroImage)
        } else {
            heroImage.visibility = GONE
        }

        // Actions use the bound section when given, while the overflow menu always uses
        // fallbackSection.
        val actionSection = section ?: fallbackSection

        // Shown when the flag is set and the section is editable, a dynamic feed, or followed by
        // the current user; any other case hides the button.
        if (homeCarouselCover && (actionSection.isEditable || actionSection.feedMetadata.dynamicFeed || FlipboardManager.instance.user.isFollowing(actionSection))) {
            sectionActions.visibility = VISIBLE
            // && binds tighter than ||, so search results and locale topics always get the
            // alternate look, and owned magazines get it only when they are not covers.
            if (actionSection.isSearchResult || actionSection.isLocaleTopic || actionSection.isOwnedMagazine && !actionSection.isCover) {
                sectionActions.setImageResource(Drawables.section_actions_alternate_icon)
                sectionActions.setBackgroundResource(Drawables.section_actions_alternate_background)
            } else {
                sectionActions.setImageResource(Drawables.section_actions_icon)
                sectionActions.background = sectionActionsBackground
            }
            sectionActions.setOnClickListener { v -> handleSectionActions(actionSection, sectionActions, v) }
        } else {
            sectionActions.visibility = GONE
        }

        title.text = item.title
        val itemLink = item.authorSectionLink?.toValidSectionLink()

        // 0 tells setCompoundDrawablesRelativeWithIntrinsicBounds to draw nothing in the end slot,
        // which clears a badge left by an earlier bind.
        val verifiedIcon = if (item.verifiedType != null) {
            Drawables.verified_badge
        } else {
            0
        }
        curatorName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, verifiedIcon, 0)
        curatorName.setTextOrHide(item.authorDisplayName)

        val authorImage = item.authorImage
        if (authorImage != null) {
            publisherAvatar.visibility = VISIBLE
            ImageLoader.createBuilder(context)
                    .withImage(authorImage)
                    .into(publisherAvatar)
        } else {
            publisherAvatar.visibility = GONE
        }
        // The label is the same string resource for every item.
        itemType.setTextOrHide(context.getText(StringRes.hero_item_type_label))

        // When the author has no valid section link, the click does nothing.
        publisherDetailContainer.setOnClickListener { v -> openSectionLink(itemLink, this, v) }
        overflowBar.setOnClickListener { v -> showItemMenu(this, fallbackSection, item, v) }

    }

    override fun isPinned(): Boolean {
        return false
    }

    override fun shouldPinHeader(position: Int): Boolean {
        return false
    }

    fun setHomeCarouselCover(homeCarouselCover: Boolean) {
        this.homeCarouselCover = homeCarouselCover
    }

    private fun handleSectionActions(section: Section, anchor: ImageView, imageView: View) {

        // Branch order decides the action. A section that is both a magazine and a cover gets only
        // the magazine menu, and a magazine whose target is not among the user's magazines gets
        // nothing.
        when {
            section.isMagazine -> {
                val magazine = FlipboardManager.instance.user.findMagazine(section.feedMetadata.magazineTarget)
                if (magazine != null) {
                    BoardDialogs.showMagazineMenu(anchor.activity, section, magazine, UsageEvent.MethodEventData.overflow_menu, "home_carousel")
                }
            }
            section.isCover -> {
                BoardActions.show(anchor.activity, section, UsageEvent.MethodEventData.cover, "home_carousel")
            }
            // Reached only when neither isMagazine nor isCover matched, so owned magazines land
            // here only in that case.
            section.isSearchResult || section.isLocaleTopic || section.isOwnedMagazine -> {
                BoardActions.openRemoteTopic(anchor.activity, section, UsageEvent.MethodEventData.cover, "home_carousel")
            }
            section.feedMetadata.dynamicFeed -> {
                // A one-entry popup anchored at the clicked view; the follow result goes to a
                // NoOpObserver and is not reported back to this view.
                ItemPopupMenu(anchor.context, imageView).also {
                    it.addItem(StringRes.follow_section) {
                        SectionFollowManager.follow(section).subscribe(NoOpObserver())
                    }
                }.show()
            }
            else -> {
                return
            }
        }

    }

    private fun openSectionLink(link: ValidSectionLink?, heroItemView: HeroItemView, v: View) {
        if (link != null) {
            // The context of the hero view itself is used for navigation.
            val launcher = SectionLauncher.createFromValidLink(link)
            launcher.open(heroItemView.context, "sectionLink")
        }
    }

    private fun showItemMenu(heroItemView: HeroItemView, section: Section, item: FeedItem, v: View) {
        // Navigation is built from fallbackSection, even when bind received a different section.
        val navigation = SectionNavigation(heroItemView.activity, section, "layout")
        SectionDispatcher.showOverflow(navigation, OverflowItems.Item(item, heroItemView.view, null, null, 0, true, true, true))
    }

}
