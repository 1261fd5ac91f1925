/*
 * Builds and runs one vertically scrolling section feed. The constructor puts together a header
 * bar (left out in compact mode and for subsections), a swipe-to-refresh list and, on tablets, a
 * centered fixed-width frame. It also connects a SectionFeedAdapter, an AdManager2 and
 * SectionActions. onCreate subscribes to section, user, foreground and consent event streams.
 * Section events pass through applyFeedEvent into the adapter, while scrolling down moves
 * lastPosition and adOffset forward and then calls placeAds. The ad manager calls back into
 * getPlacedAds and tryToPlaceAd, so the adapter's item list is the single record of where ads sit.
 */
package app.feed.items

import ads.AdQueryConfig
import analytics.createTapEvent
import analytics.logAdPlacement
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.flipboard.data.models.ValidSectionLink
import core.R
import app.util.ForegroundTracker
import extensions.applySchedulers
import app.util.DisplayUtils.getScreenHeight
import app.util.resolveAttrData as getThemeColor
import extensions.getUsableScreenHeight
import app.util.observeOnMainThread as observeOnMain
import app.util.DisplayUtils.pixelsToDp as pxToDp
import flipboard.activities.BaseActivity
import flipboard.consent.ConsentHelper
import flipboard.gui.ActionMenu
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.TopPaddingDecoration
import flipboard.gui.board.BoardPersonalizer
import flipboard.gui.board.BoardRenderContext as BrandSafetyTargetingKeys
import flipboard.gui.board.BoardPersonalizer as PersonalizeBoardSheet
import flipboard.gui.board.SectionView
import flipboard.gui.board.deleteMagazine
import flipboard.gui.board.editMagazine
import flipboard.gui.section.FlagSectionSheet
import flipboard.gui.section.ActionContext as SectionActionContext
import flipboard.gui.section.ActiveSectionListener
import flipboard.gui.section.SectionShareSheet
import flipboard.gui.section.SectionNavigator as SectionSwitcherDialog
import flipboard.gui.section.SectionViewState
import flipboard.gui.section.flagSection
import flipboard.gui.section.openItem as openFeedItem
import flipboard.gui.section.shareSection
import flipboard.gui.section.unfollowSection
import flipboard.gui.viewHolders
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.model.toValidItem
import flipboard.service.AdManager2
import flipboard.service.AdManager as FLAdManager
import flipboard.service.FeedItemIndex
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.Section.SectionEvent
import flipboard.service.SectionUserSession
import flipboard.service.ServiceDialogs
import flipboard.service.UserSession2
import flipboard.space.SubsectionsListener
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Logger
import flipboard.util.UserActions
import ads.SectionActions
import flipboard.activities.SectionFeedViewModel
import common.bindTo
import helpers.flipboardActivity
import helpers.launchFlipCompose
import ads.BriefingNavigator.openBriefing as openFlipboardApp
import helpers.showSnackbar
import rx.ObserverAdapter
import app.settings.FlipboardSettingsFragment
import java.util.TreeMap
import kotlin.math.max

class SectionLayoutView : SectionView {
    private val activity: BaseActivity
    private val cardStyle: Boolean
    /**
     * When true, the header bar is left out, the list gets a top margin of compact_header_height,
     * and itemHeight also subtracts the compact header and footer heights.
     */
    private val compactMode: Boolean
    /**
     * Pixels reserved above the list. They are subtracted from itemHeight, passed to
     * TopPaddingDecoration, and used as the start of the refresh spinner's travel.
     */
    private val topOffset: Int
    private val sectionLinkListener: ((ValidSectionLink) -> Unit)?
    private val navSection: Section?
    private val navLinks: List<ValidSectionLink>?
    private val navBarActions: SectionActions
    private val adapter: SectionFeedAdapter
    /**
     * Built with getPlacedAds and tryToPlaceAd as callbacks, so it reads placed ads from, and
     * hands ready ads back to, this view's adapter.
     */
    private val adManager: AdManager2

    /**
     * Config data structure for the section.
     */
    private val feedConfig: NglFeedConfig?
    private val adHelper: AdItemListener
    private val screenHeight: Int
    /**
     * Height available to one full-screen item: usable screen height minus the bars above it and
     * topOffset. For example, a usable height of 2000 px, an action bar of 150 px and a topOffset
     * of 0 give 1850 px.
     */
    private val itemHeight: Int
    /**
     * Highest adapter position recorded as the last visible item, or -1 when nothing is recorded
     * yet. Ad collection, ad requests and brand-safety lookups all start from it, and a fresh
     * (non-load-more) Started event sets it back to -1.
     */
    private var lastPosition: Int
    /**
     * Number of items revealed since the most recent ad position came into view. It is handed to
     * requestAds, and reset to 0 on a fresh load and whenever a pending ad scrolls into range.
     */
    private var adOffset = 0
    override val layoutManager: LinearLayoutManager
    override val rootView: View
    private val contentLayout: LinearLayout

    /**
     * Null in compact mode and for subsections.
     */
    @SuppressLint("InflateParams")
    private val headerView: FeedActionBar?
    private val pageWrapper: ActivePageRecyclerViewWrapper
    private val swipeRefresh: SwipeRefreshLayout
    override val recyclerView: RecyclerView
    override val sectionView: SectionViewState

    /**
     * `true` while an ad request waits for the consent status; the request
     * is made again once the consent status is ready.
     */
    private var adRequestDeferred = false

    /**
     * Set by the first Started event. Until then, Item events only turn the spinner on, and Done
     * replays every item in section.items into the adapter in one pass.
     */
    private var loadedOnce = false

    /**
     * Builds the whole view tree eagerly, so field assignments must keep this order: adManager
     * before adHelper and adapter, contentLayout before rootView, and rootView before
     * navBarActions. The ad manager's callbacks read adapter and lastPosition, which only hold
     * values once this constructor has finished.
     */
    constructor(
        activity: BaseActivity,
        model: SectionFeedViewModel,
        section: Section,
        navFrom: String,
        cardStyle: Boolean,
        compactMode: Boolean,
        topOffset: Int = 0,
        sectionLinkListener: ((ValidSectionLink) -> Unit)? = null,
        navSection: Section? = null,
        navLinks: List<ValidSectionLink>? = null,
        subsectionsListener: SubsectionsListener? = null,
        initialIncludedSection: Section? = null,
        initialSelectedItem: FeedItem? = null,
        isSubsection: Boolean = false,
        initialUsageEventFilter: UsageEvent.Filter? = null
    ) : super(section, model, navFrom) {
        this.activity = activity
        this.cardStyle = cardStyle
        this.compactMode = compactMode
        this.topOffset = topOffset
        this.sectionLinkListener = sectionLinkListener
        this.navSection = navSection
        this.navLinks = navLinks
        this.adManager = AdManager2(
            activity, false,
            queryConfig = AdQueryConfig(),
            placedAdsProvider = this::getPlacedAds,
            adReadyListener = this::tryToPlaceAd
        )
        this.feedConfig = section.feedConfig
        adHelper = AdItemListener(activity, adManager)
        screenHeight = getScreenHeight()
        // Compact mode also subtracts the compact footer. For example: 2000 − 120 header − 0
        // offset − 100 footer = 1780 px.
        itemHeight = if (compactMode) {
            val headerHeight = activity.resources.getDimensionPixelSize(R.dimen.compact_header_height)
            val footerHeight = activity.resources.getDimensionPixelSize(R.dimen.compact_footer_height)
            getUsableScreenHeight(activity) - headerHeight - topOffset - footerHeight
        } else {
            val actionBarHeight = activity.resources.getDimensionPixelSize(R.dimen.action_bar_height)
            getUsableScreenHeight(activity) - actionBarHeight - topOffset
        }
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        sectionView = SectionViewState(true, compactMode, navSection, initialIncludedSection, initialSelectedItem, initialUsageEventFilter)
        pageWrapper = ActivePageRecyclerViewWrapper(activity)
        // Every button listener receives the bar itself (this inside apply), which the handlers
        // use to reach the hosting activity.
        headerView = if (compactMode || isSubsection) null else FeedActionBar(activity).apply {
            backButton.setOnClickListener { goBack(model, this) }
            flipboardButton.setOnClickListener { onFlipboardClicked(this) }
            sectionTitleView.setOnClickListener { onSectionTitleClicked(this, section) }
            shareButton.setOnClickListener { onShareClicked() }
            flipButton.setOnClickListener { onFlipClicked() }
            flipComposeButton.setOnClickListener { onFlipComposeClicked(section, this) }
            personalizeButton.setOnClickListener { onPersonalizeClicked(section, this) }
            setNavFrom("layout")
            bindSection(section, navSection, navLinks, cardStyle)
            // it is the clicked overflow button, and the menu is anchored to it.
            this.overflowButton.setOnClickListener { showOverflowMenu(this, section, it) }
        }
        val contentLayout = LinearLayout(activity)
        contentLayout.setBackgroundColor(contentLayout.flipboardActivity().getThemeColor(R.attr.feedBackground))
        contentLayout.orientation = LinearLayout.VERTICAL
        if (headerView != null) {
            contentLayout.addView(
                headerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                contentLayout.flipboardActivity().resources.getDimensionPixelSize(R.dimen.action_bar_height)
            )
            // Fades the section title as the header offset grows. An offset of 0 gives alpha 1, 25
            // gives 0.5, and 50 gives 0 while the title is still VISIBLE. Above 50 the title
            // becomes INVISIBLE.
            pageWrapper.setOnHeaderViewVisibilityChange { offset: Int ->
                val f = offset.toFloat()
                if (f <= 50f) {
                    headerView.sectionTitleView.alpha = (50f - f) / 50f
                    headerView.sectionTitleView.visibility = View.VISIBLE
                } else {
                    headerView.sectionTitleView.alpha = 0f
                    headerView.sectionTitleView.visibility = View.INVISIBLE
                }
            }
        }
        val wrapperParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Compact mode has no header view inside this layout, so the list is pushed down by the
        // compact header height instead.
        wrapperParams.topMargin = if (compactMode) contentLayout.resources.getDimensionPixelSize(R.dimen.compact_header_height) else 0
        contentLayout.addView(pageWrapper, wrapperParams)
        this.contentLayout = contentLayout
        // On tablets the content sits centered in a FrameLayout at tablet_content_width over
        // tabletBackground. Otherwise the content layout itself is the root.
        this.rootView = if (FlipboardManager.instance.shouldShowTablet()) {
            FrameLayout(activity).apply {
                setBackgroundColor(flipboardActivity().getThemeColor(R.attr.tabletBackground))
                addView(
                    this@SectionLayoutView.contentLayout,
                    FrameLayout.LayoutParams(
                        flipboardActivity().resources.getDimensionPixelSize(R.dimen.tablet_content_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
            }
        } else {
            contentLayout
        }
        lastPosition = -1
        // Receives rootView, so rootView must already be assigned. It is also given the mute
        // callback and, through ActiveSectionListener, the similar-article insertion callback.
        navBarActions = SectionActions(
            activity,
            navSection,
            section,
            sectionLinkListener,
            model,
            initialSelectedItem,
            rootView,
            this::notifyMutedSourcesChanged,
            "layout",
            ActiveSectionListener(section, this::tryInsertSimilarArticle)
        )
        adapter = SectionFeedAdapter(
            activity, layoutManager, adManager, section, navSection, navLinks, subsectionsListener,
            navBarActions, adHelper, feedConfig, compactMode, screenHeight, itemHeight, sectionView
        )
        val recyclerView = pageWrapper.recyclerView
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(TopPaddingDecoration(1, topOffset))
        recyclerView.addItemDecoration(adapter.dividerDecoration)
        // Snapping is attached only when the setting is on. Whether a given child snaps is decided
        // by the adapter from that child's adapter position.
        if (FlipboardSettingsFragment.isNglSnapScrolling) {
            SectionNavigator { child: View -> adapter.shouldSnap(layoutManager.getPosition(child)) }.attach(recyclerView)
        }
        // Records the initial last visible item once layout has happened, but only if nothing has
        // been recorded yet. This way, ad range collection on the first downward scroll starts
        // after what was already on screen.
        recyclerView.doOnLayout {
            if (lastPosition == -1) {
                lastPosition = layoutManager.findLastVisibleItemPosition()
            }
        }
        this.recyclerView = recyclerView
        swipeRefresh = pageWrapper.swipeRefreshLayout.apply {
            // Static sections cannot be pulled to refresh, although the listener below is still
            // installed.
            if (section.isStatic) {
                this.isEnabled = false
            }
            setColorSchemeResources(R.color.refresh_indicator)
            setOnRefreshListener { refreshFeed(section, false, true) }
            // The spinner travels from topOffset to refresh_indicator_offset below it, so it
            // appears under the area reserved at the top.
            setProgressViewOffset(
                false, topOffset,
                flipboardActivity().resources.getDimensionPixelSize(R.dimen.refresh_indicator_offset) + topOffset
            )
        }
    }

    /**
     * If isBriefingPlus is set, this hands off to the other entry point and finishes this activity
     * with the back animation. Otherwise it starts the home intent and leaves this activity in
     * place.
     */
    private fun openFlipboard(bar: FeedActionBar) {
        if (FlipboardManager.instance.isBriefingPlus) {
            val context = bar.context
            openFlipboardApp(context, "single_item_back", "briefing_plus_read_more_on_flipboard")
            bar.flipboardActivity().overridePendingTransition(R.anim.back_enter, R.anim.back_exit)
            bar.flipboardActivity().finish()
        } else {
            val intent = bar.flipboardActivity().createHomeIntent("single_item_back")
            bar.flipboardActivity().startActivity(intent)
        }
    }

    /**
     * When the screen was opened from a push notification, back goes to the home screen. From
     * anywhere else it just finishes the activity.
     */
    private fun goBack(model: SectionFeedViewModel, bar: FeedActionBar) {
        if (model.navFrom == "push_notification") {
            openFlipboard(bar)
        } else {
            bar.flipboardActivity().finish()
        }
    }

    private fun onFlipboardClicked(bar: FeedActionBar) {
        openFlipboard(bar)
    }

    /**
     * With a navSection, the switcher dialog also gets the sibling links and listener, so picking
     * a link can be routed through sectionLinkListener.
     */
    private fun onSectionTitleClicked(bar: FeedActionBar, section: Section) {
        if (navSection != null) {
            SectionSwitcherDialog(bar.flipboardActivity(), section, navSection, navLinks, sectionLinkListener).show()
        } else {
            SectionSwitcherDialog(bar.flipboardActivity(), section).show()
        }
    }

    private fun onShareClicked() {
        navBarActions.share("layout_nav_bar")
    }

    private fun onFlipClicked() {
        navBarActions.flip("layout_nav_bar")
    }

    /**
     * Logs the tap before launching. The feed is refreshed only when the compose screen returns
     * RESULT_OK; any other result leaves the feed unchanged.
     */
    private fun onFlipComposeClicked(section: Section, bar: FeedActionBar) {
        createTapEvent(section, "flip_compose").submit()
        launchFlipCompose(bar.flipboardActivity(), section, 23422) { _, resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                refreshFeed(section, false, true)
            }
        }
    }

    /**
     * Personalization applies to the navigation section when one exists, so a subsection shown
     * here personalizes its parent.
     */
    private fun onPersonalizeClicked(section: Section, bar: FeedActionBar) {
        val personalizedSection = navSection ?: section
        PersonalizeBoardSheet.show(
            bar.flipboardActivity(), personalizedSection,
            UsageEvent.MethodEventData.personalize, "layout_nav_bar"
        ) { changed: Boolean ->
            BoardPersonalizer.applyResult(bar.flipboardActivity(), personalizedSection, "layout_nav_bar", changed)
        }
    }

    /**
     * Builds a new menu each time it opens. Refresh is always present. Share appears unless the
     * section is private, and flag appears for topics, profiles and publishers. Edit and delete
     * appear for magazines the user owns. Profile, mute and report appear only for sections that
     * are not the current user's. Unfollow appears when the user follows a section they do not
     * own.
     */
    private fun showOverflowMenu(bar: FeedActionBar, section: Section, overflowButton: View) {
        val menu = ActionMenu(bar.flipboardActivity(), overflowButton)
        menu.addItem(R.string.refresh) { reload(false) }
        if (!section.isPrivate) {
            menu.addItem(R.string.share) {
                shareSection(
                    SectionActionContext(bar.flipboardActivity(), section, "layout"),
                    SectionShareSheet.Args(section)
                )
            }
        }
        if (section.isTopic || section.isProfile || section.isPublisher) {
            menu.addItem(R.string.flag_section) {
                flagSection(
                    SectionActionContext(bar.flipboardActivity(), section, "layout_nav_bar"),
                    FlagSectionSheet.Args(section)
                )
            }
        }
        val isOwner = section.isOwnedBy(FlipboardManager.instance.user)
        if (section.isMagazine && isOwner) {
            menu.addItem(R.string.edit_magazine) {
                // Looks up the user's own magazine record by remote id. If none matches, the tap
                // does nothing.
                FlipboardManager.instance.user.magazines
                    .firstOrNull { it.remoteid == section.remoteId }
                    ?.let { editMagazine(it, bar.flipboardActivity(), null, "section_item") }
            }
            menu.addItem(R.string.delete_magazine) {
                deleteMagazine(bar.flipboardActivity(), section, true, UsageEvent.MethodEventData.overflow_menu, "layout")
            }
        }
        if (!section.isCurrentUserSection) {
            if (section.isProfile) {
                val profileSectionLink = section.meta.profileSectionLink
                if (profileSectionLink != null) {
                    menu.addItem(R.string.view_profile) {
                        UserActions.openSectionLink(bar.flipboardActivity(), profileSectionLink)
                    }
                }
                if (section.userId != null) {
                    // The label follows the current mute state, so the same entry either mutes or
                    // unmutes.
                    val text = bar.context.getString(
                        if (section.isMuted) R.string.unmute_user_with_name else R.string.mute_user_with_name,
                        section.title
                    )
                    menu.addTextItem(text) { UserActions.toggleMute(section, bar.flipboardActivity()) }
                }
            }
            if (section.isUserFeed) {
                val userId = section.userId
                if (userId != null) {
                    menu.addItem(R.string.report_user) {
                        UserActions.Reporting.reportUser(bar.flipboardActivity(), userId, section.meta.authorUsername, section)
                    }
                }
            }
        }
        if (!isOwner && FlipboardManager.instance.user.isFollowing(section)) {
            menu.addItem(R.string.unfollow) { unfollowSection(bar.flipboardActivity(), section) }
        }
        menu.show()
    }

    /**
     * Called through SectionActions after sources are muted or unmuted, so the adapter can rebuild
     * its item list.
     */
    private fun notifyMutedSourcesChanged() {
        adapter.restoreItems()
    }

    /**
     * Inserts the article just below the last visible item; for example, if position 7 is the last
     * one visible, it goes in at 8. When no item is visible, findLastVisibleItemPosition returns
     * -1, the index becomes 0, and nothing is inserted. Items that fail toValidItem are dropped.
     */
    private fun tryInsertSimilarArticle(item: FeedItem) {
        item.toValidItem()?.let { validItem ->
            val index = layoutManager.findLastVisibleItemPosition() + 1
            if (index > 0) {
                log.info("Inserting item at $index.")
                adapter.insertItem(validItem, index)
            }
        }
    }

    /**
     * Requests ads for the upcoming placements.
     */
    private fun placeAds() {
        // Zero width or height means the list has not been measured yet, so no request is made and
        // nothing is deferred.
        val width = recyclerView.width
        val height = recyclerView.height

        // Only once the recycler view has been measured
        if (width > 0 && height > 0) {
            if (ConsentHelper.shouldWaitForConsentAnswer()) {
                val adLog = FLAdManager.LOG
                if (adLog.isEnabled) {
                    Log.d(
                        if (adLog === Logger.main) Logger.appTag else "${Logger.appTag}: ${adLog.name}",
                        "[${section.title}] Waiting for consent status to fetch ads"
                    )
                }
                // The consentReadyBus subscription in onCreate checks this flag and calls placeAds
                // again once consent is known.
                adRequestDeferred = true
                return
            }

            // Sizes are converted to dp, and the height excludes the adapter header. lastPosition
            // and adOffset tell the manager where in the list, and how many items after the last
            // ad, to plan from.
            adManager.requestAds(
                section, section.remoteId, pxToDp(width, activity),
                pxToDp(height - adapter.getHeaderHeight(), activity),
                lastPosition, adOffset, activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                pageWrapper.floatingViewCoordinator, this::getNeighboringUrls, this::getBrandSafetyTargetingKeys
            )
        }
    }

    /**
     * Invoked by the ad manager when an ad is ready. onAdPlaced is reported only from the
     * adapter's completion callback, after the ad is in the list.
     */
    private fun tryToPlaceAd(adHolder: FLAdManager.PendingAd) {
        adapter.placeAd(adHolder, adContainer, lastPosition, pageWrapper.floatingViewCoordinator) {
            adManager.onAdPlaced(adHolder, section, pageWrapper.floatingViewCoordinator)
        }
    }

    private fun applyFeedItems(packageItems: List<PackageItem>) {
        // Builds an index of the given items' feed items and hands it to the shared prefetcher so
        // their content can be loaded early.
        val feedItems = FeedItemIndex.build(packageItems.collectFeedItems(), false, section.isSponsored)
        FlipboardManager.instance.itemPrefetcher.prefetch(feedItems)
    }

    /**
     * Must run on the main thread; both callers switch schedulers before calling it. Load-more
     * Started events keep existing items, and only fresh loads clear the list and the ad state.
     */
    private fun applyFeedEvent(event: SectionEvent) {
        when (event) {
            is SectionEvent.Loaded -> Unit
            is SectionEvent.Started -> {
                loadedOnce = true
                if (!event.isLoadMore) {
                    adapter.clear()
                    // Ads are reset against the old lastPosition before it is set back to -1, so
                    // this call must stay ahead of the reset below.
                    adManager.resetAds(lastPosition)
                    lastPosition = -1
                    adOffset = 0
                    pageWrapper.floatingViewCoordinator.reset()
                    adManager.reset()
                }
            }
            is SectionEvent.Changed -> {
                // Magazine sections refresh their magazine data before the header is rebound with
                // the changed section.
                section.apply {
                    if (isMagazine) {
                        updateMagazine()
                    }
                }
                headerView?.bindSection(section, navSection, navLinks, cardStyle)
            }
            is SectionEvent.Item -> {
                if (loadedOnce) {
                    // The index is the item's position in section.items; indexOf gives -1 if the
                    // item is not in that list.
                    val validItem = event.item.toValidItem(index = section.items.indexOf(event.item))
                    if (validItem != null) {
                        adapter.onItemReceived(validItem)
                    }
                } else {
                    swipeRefresh.isRefreshing = true
                }
            }
            is SectionEvent.Done -> {
                swipeRefresh.isRefreshing = false
                if (!loadedOnce) {
                    // Used when a Done arrives with no Started before it, such as during a sticky
                    // replay. In that case the whole current list is pushed into the adapter at
                    // once.
                    section.items.forEachIndexed { i, item -> item.toValidItem(index = i)?.let { adapter.onItemReceived(it) } }
                }
                val targetItem = section.items.firstOrNull()?.toValidItem()
                // A preselected first item opens only once per model, because
                // preselectedItemOpened blocks later Done events. If that item is the section's
                // only item and the section is an item wrapper, the feed activity closes behind
                // it.
                if (targetItem != null && (targetItem.feedItem as FeedItem).preselected && !model.preselectedItemOpened) {
                    model.preselectedItemOpened = true
                    openFeedItem(
                        targetItem, section,
                        activity = activity,
                        opened_from_seneca = true,
                        itemView = null,
                        navFrom = model.navFrom
                    )
                    activity.overridePendingTransition(0, 0)
                    if (section.items.size == 1 && section.isItemWrapper) {
                        activity.finish()
                    }
                }
                // At the end of the feed, anything the adapter still holds back is released into
                // the list.
                if (section.isEndOfFeed) {
                    adapter.flushPending()
                }
                // Viewed-item logging happens only while this section is the active one; inactive
                // sections still prefetch below.
                if (isActive) {
                    updateSectionView(adapter.getVisibleItems())
                }
                applyFeedItems(adapter.getVisibleItems(5))
            }
            is SectionEvent.Failed -> {
                swipeRefresh.isRefreshing = false
            }
            is SectionEvent.Message -> {
                ServiceDialogs.promptRelogin(activity, section.service, section.remoteId, event.message, compactMode)
            }
            else -> Unit
        }
    }

    /**
     * Does nothing when the model has no view state for this section.
     */
    private fun updateSectionView(packageItems: List<PackageItem>) {
        val sectionViewState = model.sectionViewStates[section]
        sectionViewState?.logViewedItems(packageItems, section, model.navFrom)
    }

    /**
     * Activation logs what is already on screen and prefetches ahead without waiting for a scroll.
     */
    override fun onActivated() {
        super.onActivated()
        updateSectionView(adapter.getVisibleItems())
        applyFeedItems(adapter.getVisibleItems(5))
    }

    override fun getFeedItems(): List<FeedItem> {
        return adapter.getVisibleItems().collectFeedItems()
    }

    /**
     * Forwards the new state to the section navigation, if there is one, as its active flag.
     */
    override fun onStateChanged(stateChanged: Boolean, recovering: Boolean) {
        super.onStateChanged(stateChanged, recovering)
        navBarActions.sectionNavigation?.setActive(stateChanged)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The wrapper is initialized before any listener or subscription is attached.
        pageWrapper.initialize()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Work runs only after scrolling settles on the active section. A null first item
                // stores null for this section, and a later onCreate treats that as no saved
                // position and reloads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isActive) {
                    applyFeedItems(adapter.getVisibleItems(5))

                    val firstVisibleItem = adapter.getFirstVisibleItem()
                    model.savedPositions[section] = firstVisibleItem?.id
                    if (firstVisibleItem != null) {
                        if (log.isEnabled) {
                            Log.d(
                                if (log === Logger.main) Logger.appTag else "${Logger.appTag}: ${log.name}",
                                "[${section.title}] save position at item: ${firstVisibleItem.id} - ${(firstVisibleItem.feedItem as FeedItem).title}"
                            )
                        }

                        // Only GenericItemViewHolder rows log impressions; other row types are
                        // skipped.
                        for (viewHolder in recyclerView.viewHolders()) {
                            if (viewHolder is GenericItemViewHolder) viewHolder.logImpression()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and pure horizontal moves never advance lastPosition or request
                // ads.
                if (dy <= 0) { // check for on scroll down only
                    return
                }

                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (lastVisibleItemPosition <= lastPosition) { // nothing new has become visible
                    return
                }

                // Gathers the ads whose positions fall between the previously recorded last
                // position and the newly visible one, keyed by adapter position.
                val pendingAds = adManager.collectAdsInRange(lastPosition, false, lastVisibleItemPosition, true)
                for (adHolder in pendingAds.values) {
                    val placement = adHolder.ad

                    val sectionViewState = model.sectionViewStates[section]
                    sectionViewState?.onAdShown()

                    // A no-ad placement still fires its impression trackers, but they are recorded
                    // as SKIPPED.
                    if (placement.ad_type == "no-ad") {
                        adManager.recordTrackingEvents(adHolder.ad, adHolder.ad.impression_tracking_urls, FLAdManager.ImpressionType.SKIPPED)
                    }

                    // UsageEvent
                    val adItem = findAdItemFor(adHolder)
                    val placementIndex = indexOfItem(adItem)
                    val drift = adItem.adDrift
                    placement.placementIndex = placementIndex
                    placement.sectionId = section.remoteId
                    logAdPlacement(section, placementIndex, adHolder.ad.getPosition() - 1, drift, adHolder.ad)
                    if (log.isEnabled) {
                        Log.d(
                            if (log === Logger.main) Logger.appTag else "${Logger.appTag}: ${log.name}",
                            "Ad placement usage event: Ad ${placement.getPosition() - 1} at index $placementIndex, minPagesBeforeShown: ${placement.min_items_before_shown}, drift: $drift"
                        )
                    }
                }

                // save the last position and count the items seen since the last placed ad
                val nextAdPosition = pendingAds.keys.maxOrNull() ?: -1
                // If an ad came into view, the count restarts from that ad's position.
                if (nextAdPosition > -1) {
                    adOffset = 0
                }
                // Counts the newly revealed items after the later of the newest ad and the old
                // lastPosition. For example, with lastPosition 10, visible up to 15 and no ads,
                // positions 11–15 are counted. With an ad at 13, adOffset restarts and positions
                // 14–15 are counted. The start is capped at the last visible position, so the
                // range is never empty or reversed.
                adOffset += adapter.itemsCopy
                    .subList((max(nextAdPosition, lastPosition) + 1).coerceAtMost(lastVisibleItemPosition), lastVisibleItemPosition + 1)
                    .countItems()
                lastPosition = lastVisibleItemPosition
                // Requests more ads only after lastPosition and adOffset describe the new scroll
                // extent.
                placeAds()
            }
        })

        // Each time the app comes back to the foreground, this submits any pending enter event for
        // the section. It also drops ads after lastPosition from the ad manager and removes their
        // items from the list. The subscription lives as long as the recycler view.
        disposables += ForegroundTracker.observeEvents()
            .filter { it is ForegroundTracker.ForegroundEvent.Started }
            .doOnNext {
                if (model.sectionViewStates[section]?.hasPendingEnterEvent() == true) {
                    model.sectionViewStates[section]?.submitEnterEvent(section, navFrom)
                }

                val removedAds = adManager.resetAds(lastPosition)
                adapter.removeItems(removedAds)
            }
            .bindTo(recyclerView)
            .subscribe()

        disposables += FlipboardManager.instance.user.filterEvents.events()
            .applySchedulers()
            .doOnNext { event ->
                if (event is UserSession2.ItemHiddenEvent) {
                    adapter.updateItemsFor(event.targetId, event.item)
                } else if (event is UserSession2.SourceMutedEvent) {
                    adapter.updateItemsFor(event.targetId)
                }
            }
            .bindTo(rootView)
            .subscribeWith(ObserverAdapter())

        disposables += UserSession2.eventBus.events()
            .filter { it is SectionUserSession }
            .map { it as SectionUserSession }
            .applySchedulers()
            .doOnNext { followingChangedEvent ->
                val followedSection = navSection ?: section
                // Follow changes are matched by remote id against the navigation section when one
                // exists, because that is the section whose follow and personalize buttons the
                // header shows.
                if (followedSection.remoteId == followingChangedEvent.section.remoteId) {
                    headerView?.updateFollowAndPersonalizeButtons(followedSection)
                }
            }
            .bindTo(rootView)
            .subscribeWith(ObserverAdapter())

        // Subscribe to the associated section
        disposables += section.eventBus.events()
            .applySchedulers()
            .doOnNext { event ->
                if (event is SectionEvent.Started) {
                    // A new load drops the saved scroll position, so a later onCreate reloads
                    // instead of restoring.
                    model.savedPositions.remove(section)
                }
                applyFeedEvent(event)
            }
            .doOnError {
                // A stream error stops the spinner, shows a snackbar and reports the error. By Rx
                // rules, the stream then ends and no further section events arrive through it.
                swipeRefresh.isRefreshing = false
                showSnackbar(rootView, activity, R.string.feed_load_error, -1)
                reportError(it, "Error occurred during NGL feed processing")
            }
            .bindTo(rootView)
            .subscribeWith(ObserverAdapter())

        // If no position was saved for the section, force a load
        val scrollTarget = model.savedPositions[section]
        // Without a saved position, a non-static section is loaded right away and the spinner
        // shows refreshFeed's result. Otherwise, sticky events are replayed so the list is rebuilt
        // from what the section already holds.
        if (scrollTarget == null && !section.isStatic) {
            val refreshing = refreshFeed(section, false, true)
            swipeRefresh.isRefreshing = refreshing
        } else {
            // Wait for the content to load and then restore the saved position.
            if (log.isEnabled) {
                Log.d(
                    if (log === Logger.main) Logger.appTag else "${Logger.appTag}: ${log.name}",
                    "[${section.title}] try restore position at item: $scrollTarget"
                )
            }

            // Subscribe to the section directly
            disposables += section.stickyEvents
                .applySchedulers()
                .doOnNext { event ->
                    applyFeedEvent(event)
                    // Handle when content is loaded
                    if (scrollTarget != null && event is SectionEvent.Done) {
                        // Scrolls to the saved item once the replay reaches Done. Every later Done
                        // on this stream also scrolls back to the same item.
                        val index = adapter.indexOfItem(scrollTarget)
                        if (log.isEnabled) {
                            Log.d(
                                if (log === Logger.main) Logger.appTag else "${Logger.appTag}: ${log.name}",
                                "[${section.title}] item found; restoring position to: $scrollTarget"
                            )
                        }
                        recyclerView.scrollToPosition(index)
                    }
                }
                .bindTo(rootView)
                .subscribeWith(ObserverAdapter())
        }

        // When consent info is ready, place deferred ads if any
        disposables += ConsentHelper.consentReadyBus.events()
            .observeOnMain()
            .doOnNext {
                // Only a request deferred by placeAds is retried here. The flag is cleared before
                // retrying, so a second consent event does nothing unless placeAds defers again.
                if (adRequestDeferred) {
                    val adLog = FLAdManager.LOG
                    if (adLog.isEnabled) {
                        Log.d(
                            if (adLog === Logger.main) Logger.appTag else "${Logger.appTag}: ${adLog.name}",
                            "[${section.title}] consent ready is called, fetch an Ad"
                        )
                    }
                    adRequestDeferred = false
                    placeAds()
                }
            }
            .doOnError { reportError(it, null) }
            .subscribe()
    }

    /**
     * Ads are reset against the current lastPosition before the manager is destroyed, and both
     * happen before the superclass tears down.
     */
    override fun onDestroy() {
        adManager.resetAds(lastPosition)
        adManager.destroy()
        super.onDestroy()
    }

    /**
     * Logs the currently visible items under the section's view state. Nothing is logged if the
     * model has none.
     */
    override fun flushUsage() {
        val sectionViewState = model.sectionViewStates[section]
        sectionViewState?.logViewedItems(adapter.getVisibleItems(), section, model.navFrom)
    }

    /**
     * Maps adapter position to the pending ad for every ad item, sorted by position. For example,
     * items [card, ad A, card, ad B] give {1: A, 3: B}.
     */
    private fun getPlacedAds(): TreeMap<Int, FLAdManager.PendingAd> {
        val placedAds = TreeMap<Int, FLAdManager.PendingAd>()
        adapter.itemsCopy.forEachIndexed { index, item ->
            val adHolder = (item as? AdPackageItem<*>)?.adHolder
            if (adHolder != null) {
                placedAds[index] = adHolder
            }
        }
        return placedAds
    }

    private fun getBrandSafetyTargetingKeys(): BrandSafetyTargetingKeys? {
        // Targeting keys are collected relative to lastPosition, around where the next ads will
        // go.
        return adapter.collectBrandSafety(lastPosition)
    }

    private fun getNeighboringUrls(): List<String> = adapter.getBrandSafetyUrls(lastPosition)

    /**
     * Position among card, ad and cover items only, so other rows are not counted. For example, in
     * [header, card, ad] the ad is at index 1. The result is -1 if the ad is not in the list.
     */
    private fun indexOfItem(adPackageItem: AdPackageItem<*>): Int {
        val listItems = adapter.itemsCopy.filter {
            it is ItemCardViewHolder<*> || it is AdPackageItem<*> || it is CoverItemsProvider
        }
        return listItems.indexOf(adPackageItem)
    }

    /**
     * Finds the placed ad item that holds the given [FLAdManager.PendingAd].
     */
    private fun findAdItemFor(adHolder: FLAdManager.PendingAd): AdPackageItem<*> {
        // Matches on the held pending ad. first throws NoSuchElementException when no ad item
        // holds it.
        return adapter.itemsCopy.filterIsInstance<AdPackageItem<*>>()
            .first { it.adHolder == adHolder }
    }

    companion object {
        private val log = Logger.create("curated package")
    }
}
