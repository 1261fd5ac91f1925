/*
 * Carries out the user actions taken on one section screen: opening items, feeds, links and
 * layouts, sharing and flipping, showing menus and dialogs, and playing audio. Each action builds
 * an ActionContext or a SectionNavigation from the activity, the section and a nav-from string,
 * then hands it to SectionDispatcher, SectionLauncher, CoreActionHandler or a board helper. The
 * optional sectionState is updated on some actions. In onItemClicked it happens before the item is
 * dispatched. In openSectionHome it happens before the section is shown. The optional listener and
 * callbacks are told about opened items, chosen subsections and the return from the mute screen.
 * The same usage filter goes with every navigation.
 */
package ads

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponents
import com.flipboard.data.models.ValidSectionLink
import com.google.android.material.bottomsheet.BottomSheetDialog
import rx.NoOpObserver
import flipboard.activities.BaseActivity
import flipboard.activities.MuteActivity
import flipboard.gui.ActionMenu as SectionMenu
import flipboard.gui.board.BoardActions
import flipboard.gui.board.BoardDialogs
import flipboard.gui.board.BoardLayouts
import flipboard.gui.board.BoardMenus
import flipboard.gui.board.editMagazine
import flipboard.gui.MagazineInfoDialog
import flipboard.gui.MagazineInfoViewModel
import flipboard.gui.section.DetailItems
import flipboard.gui.section.FlipItems
import flipboard.gui.section.ItemSpecs
import flipboard.gui.section.OverflowItems
import flipboard.gui.section.SectionDispatcher
import flipboard.gui.section.SectionItemHolder
import flipboard.gui.section.dispatchItem
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.SectionListener
import flipboard.gui.section.SectionNavigation
import flipboard.gui.section.ActionContext
import flipboard.gui.section.ActiveSectionListener
import flipboard.gui.section.CoreActionHandler
import flipboard.gui.section.FlipTarget
import flipboard.gui.section.SectionShareSheet
import flipboard.gui.section.shareSection
import flipboard.gui.topicheader.shareSectionInvite
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFeedUpdater
import flipboard.service.ServiceDialogs
import flipboard.toolbox.usage.UsageEvent
import followers.FollowersView
import res.Colors
import res.StringRes
import com.flipboard.data.models.AdItem
import com.flipboard.data.models.ContentItem
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FranchiseItem
import flipboard.io.SectionFollowManager

/**
 * The parent section, when given, is used instead of section only by showSectionMenu. The other
 * actions always work on section. navContext is the nav-from for item-level navigation and the
 * default for openSectionLink.
 */
class SectionActions(
        private val activity: BaseActivity,
        private val parentSection: Section?,
        private val section: Section,
        private val subsectionListener: ((ValidSectionLink) -> Unit)? = null,
        private val sectionState: SectionSettings?,
        private val feedItem: FeedItem?,
        private val contentView: View,
        private val onDismiss: (() -> Unit)?,
        private val navContext: String,
        val listener: SectionListener?
) {
    /**
     * Passed into each ActionContext and each SectionNavigation built here, and to the audio
     * player.
     */
    private var usageFilter: UsageEvent.Filter? = null

    /** The listener when it is one the feed page switches on and off with its active state. */
    val sectionNavigation: ActiveSectionListener?
        get() = listener as? ActiveSectionListener

    /** Opens the share sheet for the section. */
    fun share(navFrom: String) {
        shareSection(ActionContext(activity, section, navFrom, filter = usageFilter), SectionShareSheet.Args(section))
    }

    /**
     * Flips the section's link into a magazine: its own URL, or the short link fetched for it
     * when it has none.
     */
    fun flip(navFrom: String) {
        // The context is built before the branch, so the asynchronous short-link path flips with
        // the same context as the direct path.
        val context = ActionContext(activity, section, navFrom, filter = usageFilter)
        val sourceUrl = section.meta.sourceURL
        if (sourceUrl != null) {
            CoreActionHandler.flip(context, FlipTarget.Url(sourceUrl, contentView))
        } else {
            // The short link's first value is flipped inside doOnNext, so the subscriber does not
            // have to handle the result. The request is bound to the activity through RxUtils.
            val task = FlipboardManager.instance.flapClient.shortenSection(activity, section.remoteId, section.title, section.imageUrl, false, null)
                .doOnNext { link -> CoreActionHandler.flip(context, FlipTarget.Url(link.first, contentView)) }
            RxUtils.bindToActivity(task, activity).subscribe(NoOpObserver())
        }
    }

    fun openLayoutItem(item: FeedItem) {
        // Layout items always navigate with "layout_item" as nav-from, not navContext.
        SectionDispatcher.showLayoutItem(
                SectionNavigation(activity, section, "layout_item"),
                ItemSpecs.Item(item)
        )
    }

    fun openLayout() {
        BoardLayouts.open(activity, section, "layout")
    }

    fun openMagazineCover() {
        IntentFactory.openSectionFragment(activity, section.sectionId, "magazine_cover")
    }

    /**
     * Shows the magazine info dialog of the section over the screen, its state from the view model
     * the app component makes for the activity.
     */
    fun showMagazineInfo() {
        // The provider is scoped to the activity, so repeated calls get the same
        // MagazineInfoViewModel instance, which is rebound to this section each time.
        val viewModel = ViewModelProvider(activity, AppComponents.viewModelFactory(activity))[MagazineInfoViewModel::class.java]
        viewModel.bind(section)
        // The dialog lives in a ComposeView added on top of the activity's content. Dismissing it
        // detaches that view from its parent. Nothing else removes it.
        val host = ComposeView(activity)
        host.setContent {
            MagazineInfoDialog(
                viewModel,
                onDismiss = { (host.parent as? ViewGroup)?.removeView(host) },
                onInvite = { shareSectionInvite(activity, section) },
                onVerify = {
                    val email = FlipboardManager.instance.user.getAccount("flipboard")?.userService?.email
                    ServiceDialogs.showConfirmEmailDialog(activity, section.remoteId, section.title, email, "magazine", "magazine_info")
                },
                onEdit = {
                    FlipboardManager.instance.user.magazines.firstOrNull { it.remoteid == section.remoteId }
                        ?.let { editMagazine(it, activity, null, "magazine_info") }
                },
                // The share sheet opens in the screen under the info sheet, which gives way to it.
                onShare = {
                    (host.parent as? ViewGroup)?.removeView(host)
                    share("magazine_info")
                },
            )
        }
        // addContentView stacks the host above the existing layout instead of replacing it.
        // WRAP_CONTENT sizes it to the dialog's content.
        activity.addContentView(host, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun openItemDetail(item: FeedItem, itemView: View) {
        // This is false when the action was built without a feed item. The same fallback is used
        // by the carousel, overflow and flip-mode actions.
        val isSponsoredItem = feedItem?.isSponsoredStoryboard ?: false
        SectionDispatcher.showItemDetail(
                SectionNavigation(
                        activity,
                        section,
                        navContext,
                        isSponsoredItem,
                        usageFilter
                ),
                DetailItems.Item(item, itemView, null, contentView, Colors.DEFAULT)
        )
    }

    fun openSectionFeed(navFrom: String) {
        SectionDispatcher.showItemDetail(
                SectionNavigation(activity, section, navFrom),
                DetailItems.SectionEntry(section, null, null, null, Colors.DEFAULT)
        )
    }

    fun onItemClicked(item: FeedEntry<FeedItem>, itemView: View, navFrom: String) {

        // The view count goes up only when sectionState exists and already holds an entry for this
        // section. No entry is created here.
        val views = sectionState?.sectionViewStates
        if (views != null) {
            views[section]?.let {
                it.count++
            }
        }

        // Ads open like any other item but do not set the section's flag.
        if (item !is AdItem) {
            sectionState?.sectionFlags?.put(section, true)
        }
        dispatchItem(
                item,
                section,
                null,
                activity,
                false,
                itemView,
                navFrom,
                false,
                feedItem?.isSponsoredStoryboard ?: false,
                usageFilter
        )

        // The listener hears about the item only after it has been dispatched.
        listener?.onItemOpened(item.feedItem)
    }

    fun openCarouselItem(item: FeedItem, itemView: View) {
        val isSponsoredItem = feedItem?.isSponsoredStoryboard ?: false
        SectionDispatcher.showCarouselItem(
                SectionNavigation(
                        activity,
                        section,
                        navContext,
                        isSponsoredItem,
                        usageFilter
                ),
                SectionItemHolder.ItemHolder(item, itemView)
        )
    }

    /**
     * When navFrom is left out, it falls back to the navContext given at construction.
     */
    fun openSectionLink(link: ValidSectionLink, navFrom: String = navContext) {
        SectionLauncher.createFromValidLink(link).launch(activity, navFrom,
                null, null, null, false, usageFilter, null)
    }

    fun openMuteDialog() {
        // onDismiss runs whenever the mute screen reports back. The callback ignores the result it
        // receives.
        activity.startActivityWithCallback(Intent(activity, MuteActivity::class.java),
                23423) { _, _, _ ->
            onDismiss?.invoke()
        }
    }

    fun onProfileMetricClicked(metricType : String){
        // Metric types that are not listed here do nothing.
        when (metricType) {
            "packageCount" -> {
                // The owner's id is appended to a list link. When ownerId is null, nothing opens.
                section.ownerId?.let {
                    val link = "flipboard/list%2Fpackage%2F$it"
                    SectionLauncher.createFromSectionDetailsWithMap(
                            link
                    ).launch(
                            activity, "profile"
                    )
                }
            }
            "magazineCount" -> {
                IntentFactory.openSectionPage(
                        activity,
                        section,
                        "profile"
                )
            }
            "videos" -> {
                section.ownerId?.let {
                    val link = "flipboard/list%2Fvideos%2F$it"
                    SectionLauncher.createFromSectionDetailsWithMap(
                            link
                    ).launch(
                            activity, "profile"
                    )
                }
            }
            "follower" -> {
                // The followers list opens in a bottom sheet over the current screen, not as a new
                // page.
                val dialog = BottomSheetDialog(activity)
                dialog.setContentView(
                        FollowersView(
                                activity,
                                section.ownerId!!,
                                section.ownerName
                        ).view()
                )
                dialog.show()
            }
            "favorite" -> {
                IntentFactory.openCuratorLikes(
                        activity,
                        section.ownerId,
                        "profile"
                )
            }
        }
    }

    fun onOptOutClicked(groupItem: FranchiseItem<FeedItem>) {
        val optOutId: String? = groupItem.optOutId
        val sectionLink: FeedSectionLink? = groupItem.feedItem.optOutSectionLink
        // The opt-out menu shows only when the group has an opt-out id and its item has an opt-out
        // section link. If either is missing, the click does nothing.
        if (optOutId != null && sectionLink != null) {
            BoardMenus.showOptOut(
                    activity,
                    section,
                    groupItem.feedItem,
                    sectionLink,
                    optOutId
            )
        }
    }

    fun showOverflowMenu(
            item: FeedItem,
            overflowButton: View,
            itemView: View,
            isAd: Boolean,
            saveItemEnabled: Boolean,
            audioItemEnabled: Boolean
    ) {
        val isSponsoredItem = feedItem?.isSponsoredStoryboard ?: false
        SectionDispatcher.showOverflow(
                SectionNavigation(
                        activity,
                        section,
                        navContext,
                        isSponsoredItem,
                        usageFilter,
                        true
                ),
                OverflowItems.Item(
                        item,
                        overflowButton,
                        itemView,
                        contentView,
                        Colors.DEFAULT,
                        saveItemEnabled,
                        isAd,
                        audioItemEnabled
                )
        )
    }

    fun toggleAudio(audioItem: ContentItem<FeedItem>) {
        val fm = FlipboardManager.instance

        val audioPlayer = fm.audioPlayer
        // Tapping the item that is playing stops it. Tapping any other item starts that one, with
        // this section and the filter passed along.
        if (audioPlayer.isPlaying(audioItem)) {
            audioPlayer.stop()
        } else {
            audioPlayer.play(audioItem, section, usageFilter)
        }
    }

    fun showSectionMenu(anchorView: View, navFrom: String) {
        // The menu is built for the parent section when there is one. The checks run in order, so
        // a magazine never reaches the later branches.
        val section1 = parentSection ?: section
        if (section1.isMagazine) {
            val magazineTarget = section1.metadata.magazineTarget
            val magazineAuthor =
                    FlipboardManager.instance.user.findMagazineByTarget(magazineTarget)
            // The magazine menu opens only when the user has a magazine matching the section's
            // target. Otherwise the call does nothing.
            if (magazineAuthor != null) {
                BoardDialogs.showMagazineMenu(
                        activity, section1,
                        magazineAuthor, UsageEvent.MethodEventData.overflow_menu,
                        navFrom
                );
            }
        }else if (section1.isCoverStory) {
            // Cover stories and private, user and content sections get the same board actions with
            // the cover method. They differ only in which branch matches first.
            BoardActions.show(
                    activity, section1, UsageEvent.MethodEventData.cover, navFrom
            )
        }else if (section1.isPrivateSection || section1.isUserSection || section1.isContentSection){
            BoardActions.show(
                    activity,
                    section1,
                    UsageEvent.MethodEventData.cover,
                    navFrom
            )
        }else if (section1.metadata.dynamicFeed){
            // Dynamic feeds get a menu with one item, which unfollows the section. Any section
            // that matches no branch gets no menu.
            val sectionMenu = SectionMenu(activity, anchorView)
            sectionMenu.addItem(StringRes.SECTION_MENU_TITLE) {
                SectionFollowManager.unfollow(section1)
                        .subscribe(NoOpObserver())
            }
            sectionMenu.show()
        }
    }

    fun openItemInFlipMode(item: FeedItem) {
        val isSponsoredItem = feedItem?.isSponsoredStoryboard ?: false
        SectionDispatcher.showItemInFlip(
                SectionNavigation(
                        activity,
                        section,
                        navContext,
                        isSponsoredItem,
                        usageFilter
                ),
                FlipItems.Item(item)
        )
    }

    fun openSectionHome(navFrom: String) {
        // The flag is set before the section opens in flip mode, the same as for clicked non-ad
        // items.
        sectionState?.sectionFlags?.put(section, true)
        SectionDispatcher.showItemInFlip(
                SectionNavigation(activity, section, navFrom),
                FlipItems.Section(section)
        )
    }

    fun onSubsectionSelected(subsection: ValidSectionLink) {
        // Does nothing when no subsection listener was supplied.
        subsectionListener?.invoke(subsection)
    }

    fun openUrl(url : String){
        // Any URL is passed as an ACTION_VIEW intent, and the system picks the app that handles
        // it.
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(intent)
    }
    fun refreshSection(){
        SectionFeedUpdater.refreshSection(section, true, false)
    }
}
