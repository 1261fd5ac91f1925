/*
 * Shows one feed item full screen, or a bare URL when there is no item: image items go into an
 * image viewer, and everything else goes into a web view wrapped by DetailView. onCreate first
 * checks whether the activity should open at all: restored state must be recent enough, there must
 * be a section or enough extras, and the device must be allowed online. It then finds the item,
 * records the open, inflates the layout, picks the viewer in setupDetailView and wires the header
 * buttons and the core actions bar. Page loads, the reader-mode callback and commentary changes
 * keep the buttons and the action counts current. Time between onResume and onPause is added up
 * and reported when the activity is destroyed, while finish posts the section's active time.
 */
package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import detail.DetailView
import detail.ImageDetailView
import extensions.resolveColor
import flipboard.consent.ConsentHelper
import flipboard.gui.FLWebView
import flipboard.gui.MessageToast
import flipboard.gui.ActionMenu as PopupActionMenu
import flipboard.gui.bindView
import flipboard.gui.section.BoostTarget
import flipboard.gui.section.CoreActionKind
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.ItemOptions as FeedItemOptions
import flipboard.gui.section.FlipTarget
import flipboard.gui.section.LikeTarget
import flipboard.gui.section.TimeSpentEvent as SectionTimeUpdate
import flipboard.gui.section.SectionViewState
import flipboard.gui.section.ServiceType
import flipboard.gui.section.ShareTarget
import flipboard.gui.section.ActionContext as SocialActionContext
import flipboard.gui.section.CoreActionHandler
import flipboard.gui.section.SocialTarget
import flipboard.history.ViewHistory
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.AppConfig
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SocialActions
import flipboard.util.ArticleWebViewClient
import flipboard.util.ItemShortcutLauncher
import flipboard.util.Logger
import helpers.DetailOpenCounter
import ads.ErrorReporter
import flipboard.service.FeedItemValidator
import helpers.ItemShortcut
import ads.ReaderEduHelper
import json.ItemDebugger
import resources.AnimationResources
import resources.Colors
import resources.Drawables
import resources.Layouts
import resources.ResIds
import resources.StringRes
import settings.DetailLayoutSetting
import app.usage.AdTracker
import app.usage.AdTracker as UsageHelper

class DetailActivity : SectionItemActivity() {

    /**
     * Comes from the section by id, or from saved JSON. It stays null when only a URL is opened,
     * which disables the item-specific actions, menu entries and tracking.
     */
    private var item: FeedItem? = null
    private var readerModeAvailable: Boolean = false
    private var readerModeRequested: Boolean = false
    /**
     * Passed to trackItemClosed and reset to false once that event is sent.
     */
    private var firstViewPending: Boolean = false
    /**
     * elapsedRealtime() at the last onResume. onPause subtracts it, and recordItemViewed moves it
     * to the moment of reporting.
     */
    private var resumedAt: Long = 0L
    /**
     * Foreground milliseconds summed over resume/pause pairs. For example, a resume at 10,000 and
     * a pause at 25,000 adds 15,000.
     */
    private var timeSpent: Long = 0L
    /**
     * Assigned in onCreate from the nav-from extra, or "unknown". It must be set before the web
     * client callbacks or recordItemViewed read it.
     */
    lateinit var navFrom: String
    private var usageFilter: UsageEvent.Filter? = null
    private var openedFromBriefing: Boolean = false
    /**
     * Set only for image items, so that finish plays the image exit animation.
     */
    private var customTransition: Boolean = false
    private var promoted: Boolean = false
    /**
     * Created only on the web-view path. It stays null for image items, so every web-specific call
     * below is skipped for them.
     */
    private var detailView: DetailView? = null
    /**
     * The isItemPage flag from the latest page load. It gates the shortcut menu entry and the
     * enabled state used when commentary refreshes.
     */
    private var actionsEnabled: Boolean = true
    /**
     * Stays -1 when the intent has no carousel position.
     */
    private var carouselPosition: Int = -1

    private val backButton: View by bindView(ResIds.detail_back_button)
    private val sourceDomainTextView: TextView by bindView(ResIds.detail_source_domain)
    private val readerViewButton: ImageView by bindView(ResIds.detail_reader_view_button)
    private val overflowButton: ImageView by bindView(ResIds.detail_overflow_button)
    private val progressBar: ProgressBar by bindView(ResIds.detail_progress_bar)
    private val coreActionsBar: CoreActionsBar by bindView(ResIds.detail_core_actions_bar)

    private val commentaryObserver = CommentaryObserver()

    private val progressListener = ProgressListener()

    override fun getScreenName(): String = "item"

    /**
     * Reports the current item alone, or null when no item was resolved.
     */
    override fun getReportItems(): List<FeedItem>? {
            val currentItem = this.item
            return if (currentItem != null) listOf(currentItem) else null
        }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentDetailView = detailView
        if (currentDetailView != null) {
            // Swiping is recomputed on every touch. It is allowed when there is no web view, when
            // the page is at horizontal offset 0, or when more than one finger is down. For
            // example, a single finger on a page scrolled to scrollX 120 disables swiping, so the
            // page can scroll back.
            swipeEnabled = currentDetailView.webView == null
                || currentDetailView.webView?.scrollX == 0
                || ev.pointerCount > 1
        }
        return try {
            super.dispatchTouchEvent(ev)
        } catch (exception: IllegalArgumentException) {
            // Dispatching to child views can throw; log it and treat the event as unhandled
            log.error(exception)
            false
        }
    }

    override fun finish() {
        // Adds the interval that is still running to the accumulated active time, but only when
        // resumeTime is positive. For example, activeTimeMs 30,000 with resumeTime 5 seconds ago
        // posts 35,000 for this section.
        section?.let { currentSection ->
            val activeTime = activeTimeMs.let {
                val activeResumeTime = resumeTime
                if (activeResumeTime > 0) it + (System.currentTimeMillis() - activeResumeTime) else it
            }

            SectionViewState.post(
                SectionTimeUpdate(currentSection.sectionId, activeTime)
            )
        }

        // The result code 3 and an empty intent are set before super.finish so that the caller
        // receives them.
        setResult(3, Intent())
        super.finish()
        // The exit animation is overridden after super.finish, so it replaces the default
        // transition.
        if (customTransition) {
            overridePendingTransition(0, AnimationResources.image_detail_exit)
        }
    }

    override fun onBackPressed() {
        // The detail view gets the first chance to consume back. Next the topmost back-stack
        // fragment is removed, and only then does the default back handling run.
        if (detailView?.handleBack() == true) {
            return
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            val backStackEntry: FragmentManager.BackStackEntry = supportFragmentManager
                .getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            val fragment: Fragment? = supportFragmentManager.findFragmentById(backStackEntry.id)
            if (fragment != null) {
                // The fragment is removed and then the stack is popped synchronously, so the entry
                // is gone before this method returns.
                supportFragmentManager.beginTransaction().remove(fragment).commit()
                supportFragmentManager.popBackStackImmediate()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Full-screen mode is applied again for the new configuration.
        applyFullscreen()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The superclass may already have decided to finish, and in that case nothing here is set
        // up.
        if (isFinishing) {
            return
        }
        if (savedInstanceState != null) {
            // if the item is past the maximum restore interval, don't launch
            val lastSaveTime = savedInstanceState.getLong("state_saved_timestamp")
            // A missing timestamp reads as 0 and skips this check. For example, state saved 10
            // minutes ago with a 5-minute maximum closes the activity instead of restoring it.
            if ((lastSaveTime > 0) && (System.currentTimeMillis() - lastSaveTime) >
                AppConfig.get().itemStateRestoreMaximumAgeIntervalMillis) {
                if (log.isEnabled) {
                    Log.d(
                        if (log == Logger.main) Logger.defaultTag else Logger.defaultTag + ": " + log.name,
                        "exiting, past max restore time"
                    )
                }
                finish()
                return
            }
        }
        val intent = intent
        val extras = intent.extras
        // Without a section, an intent carrying at most one extra does not describe anything that
        // can be shown.
        if (section == null && (extras == null || extras.size() <= 1)) {
            if (log.isEnabled) {
                Log.d(
                    if (log == Logger.main) Logger.defaultTag else Logger.defaultTag + ": " + log.name,
                    "exiting, no section present"
                )
            }
            finish()
            return
        }
        val flipboardManager = FlipboardManager.instance
        // When Wi-Fi is off and mobile data is set to "disabled", the offline message is shown and
        // the activity closes before any content loads.
        if (!flipboardManager.networkManager.isWifiConnected() &&
            "disabled" == flipboardManager.networkManager.mobileDataSetting) {
            MessageToast.showMessageOnActivity(this, getString(StringRes.offline_message))
            finish()
            return
        }
        isBottomSheetEnabled = true
        openedFromBriefing = intent.getBooleanExtra("opened_from_briefing", openedFromBriefing)
        promoted = intent.getBooleanExtra("extra_item_promoted", false)
        carouselPosition = intent.getIntExtra("position_in_round_up_item_carousel", -1)
        val openedFromWidget = intent.getBooleanExtra("extra_opened_from_widget", false)
        if (openedFromWidget) {
            // A widget launch is treated as external, which enables the widget-open event below.
            launchedByFlipboard = false
        }
        val itemId = intent.getStringExtra("extra_current_item")
        section?.let { currentSection ->
            var sidebarItem = currentSection.findItemById(itemId)?.let { FeedItemValidator.resolveActivity(it) }
            if (sidebarItem == null && savedInstanceState != null) {
                // fall back to the item saved in the instance state
                val json = savedInstanceState.getString("state_item_json")
                if (json != null) {
                    sidebarItem = ItemDebugger.fromJson(json,
                        FeedItem::class.java)
                    sidebarItem?.let {
                        val items = listOf(it)
                        currentSection.addItems(items)
                    }
                }
            }
            item = sidebarItem
            if (!launchedByFlipboard && openedFromWidget) {
                UsageHelper.submitWidgetOpen(intent, currentSection.sectionId, itemId, item)
            }
        }
        navFrom = intent.getStringExtra("flipboard_nav_from") ?: "unknown"
        usageFilter = intent.getSerializableExtra("flipboard_filter") as? UsageEvent.Filter
        var viewedItem = item
        // An item must exist for tracking and history even on a URL-only open, so a placeholder
        // carrying the requested id is built.
        if (viewedItem == null) {
            // Without an item, report a synthetic one of unknown type
            viewedItem = FeedItem("synthetic-client-unknown-item-type")
            viewedItem.id = itemId
            val adId = intent.getIntExtra("extra_referring_ad_id", 0)
            // A referring ad id of 0 (the default) means no ad is attached to the placeholder.
            if (adId > 0) {
                viewedItem.adHolder = AdManager.PendingAd(
                            Ad()
                            .also { it.ad_id = adId; it.ad_type = intent.getStringExtra("extra_referring_ad_type") }
                        )
            }
        }
        // Tracking, history and layout inflation happen before the viewer is chosen, so an open is
        // recorded even if setupDetailView fails below.
        markItemRead(viewedItem, section)

        UsageHelper.trackItemOpened(viewedItem, section,
                navFrom,
                null,
                FlipboardManager.instance.screenDescription,
                carouselPosition,
                promoted,
                usageFilter)
        ViewHistory.add(viewedItem)
        setContentView(
            View.inflate(this, if (DetailLayoutSetting.useAlternateLayout()) Layouts.activity_detail_alternate else Layouts.activity_detail, null)
        )

        // This returns null only when there is neither an item nor a URL to open.
        val detailContent = setupDetailView(
            item,
            intent.getStringExtra("detail_open_url")
        )
        if (detailContent == null) {
            if (log.isEnabled) {
                Log.d(
                    if (log == Logger.main) Logger.defaultTag else Logger.defaultTag + ": " + log.name,
                    "exiting, can't find a fitting detailview"
                )
            }
            ErrorReporter.report(
                IllegalStateException("can't find a fitting detailview"),
                "section is ${section}, item id is $currentItemId, extras: $extras"
            )
            // After a failed widget launch, the main launch activity is started in a new, cleared
            // task rather than leaving the user with nothing.
            if (openedFromWidget) {
                val launchActivity = LaunchActivity.createIntent(
                    this, navFrom
                )
                launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(launchActivity)
            }
            finish()
            return
        }

        backButton.setOnClickListener { onBackClicked(it) }
        // The reader button starts disabled until the web client reports that reader mode is
        // available.
        updateReaderButton(false)
        readerViewButton.setOnClickListener { onReaderModeClicked(it) }
        overflowButton.setOnClickListener { onOverflowClicked(it) }

        // Mastodon actions are used only when the item comes from that service and the user has it
        // connected.
        coreActionsBar.coreActionStates.serviceType =
            if (item?.isFromMastodon == true && flipboardManager.user.hasService("mastodon")) {
                ServiceType.MASTODON
            } else {
                ServiceType.FLIPBOARD
            }
        with (coreActionsBar) {
            centerAllActions = flipboardManager.isLargeScreen()
            backgroundAlwaysDark = true
            // Every tap builds a fresh action context with the "detail" origin.
            onCoreActionClick = { actionType, enabled ->
                val socialActions = SocialActionContext(
                    this@DetailActivity,
                    this@DetailActivity.section,
                    "detail"
                )
                when (actionType) {
                    CoreActionKind.LIKE -> item?.let { item ->
                        if (enabled) {
                            CoreActionHandler.like(
                                socialActions,
                                SocialTarget.Item(item)
                            )
                        } else {
                            CoreActionHandler.showLikeUnavailable(
                                socialActions,
                                LikeTarget.Item(
                                    item, this@DetailActivity.contentView
                                )
                            )
                        }
                    }

                    CoreActionKind.COMMENT -> item?.let { item ->
                        CoreActionHandler.openComments(
                            socialActions,
                            SocialTarget.Item(item)
                        )
                    }

                    CoreActionKind.FLIP -> {
                        val detailItem = item
                        val url = detailView?.getSourceUrl()

                        // There are three cases. An enabled item is flipped as a social item. An
                        // image item, or a page still on the item's own URL, is flipped as that
                        // item together with the content view. Otherwise the page has moved
                        // elsewhere, so the current URL is flipped and a flip-link event is
                        // logged.
                        if (enabled && detailItem != null) {
                            CoreActionHandler.flip(
                                socialActions,
                                SocialTarget.Item(detailItem)
                            )
                        } else if (detailItem != null && (detailItem.isImage || url == detailItem.webUrl)) {
                            CoreActionHandler.flip(
                                socialActions,
                                FlipTarget.Item(
                                    detailItem,
                                    detailContent,
                                    detailItem.topicName
                                )
                            )
                        } else if (url != null) {
                            UsageHelper.createFlipLinkEvent(
                                this@DetailActivity.section?.remoteId,
                                "detail"
                            ).submit()
                            CoreActionHandler.flip(
                                socialActions,
                                FlipTarget.Url(
                                    url, detailContent
                                )
                            )
                        }
                    }

                    CoreActionKind.SHARE -> {
                        var detailItem: FeedItem? = item
                        val url = detailView?.getSourceUrl()
                        // The item is shared only when it is an image or the page is still on its
                        // URL. Otherwise a new item that holds just the current page URL is
                        // shared.
                        if (detailItem == null || !detailItem.isImage && url != detailItem.webUrl) {
                            detailItem = FeedItem()
                            detailItem.sourceURL = detailView?.getSourceUrl()
                        }
                        CoreActionHandler.share(
                            socialActions,
                            ShareTarget.Item(detailItem)
                        )
                    }

                    CoreActionKind.MASTODON_BOOST -> item?.let { item ->
                        CoreActionHandler.boost(
                            socialActions,
                            BoostTarget(item)
                        )
                    }

                    else -> Unit
                }
            }
        }
        // Initial action states, before any page load reports whether the page is the item's own.
        updateCoreActions(item, true)

        val detailItem = item
        if (detailItem != null) {
            // Commentary changes refresh the action counts until onDestroy removes this observer.
            detailItem.addObserver(commentaryObserver)

            // The comments panel opens automatically only for signed-in users when the intent asks
            // for it.
            if (!flipboardManager.user.isGuest() && intent.getBooleanExtra("extra_open_social_card",
                    false)) {
                CoreActionHandler.openComments(
                    SocialActionContext(
                        this, section,
                        navFrom
                    ),
                    SocialTarget.Item(detailItem)
                )
            }
        }
        // Each successful open is counted.
        DetailOpenCounter.record()

        AdTracker.track(this)
    }

    override fun onDestroy() {
        // The observer is removed first so that no refresh is posted while the activity is being
        // torn down. The viewed event is reported after super.onDestroy.
        item?.let { it.removeObserver(commentaryObserver) }
        super.onDestroy()
        recordItemViewed(item)

        // Loading a blank page stops whatever the web view is still running or playing.
        detailView?.webView?.loadUrl("about:blank")
    }

    override fun onPause() {
        super.onPause()
        // Adds this foreground interval to the total that recordItemViewed reports.
        timeSpent += SystemClock.elapsedRealtime() - resumedAt
        detailView?.webClient?.markPaused()

        // For debug users only, every pause sends a breadcrumb report, with an extra log line when
        // the device is offline.
        val debugUsers = AppConfig.get().debugUsers
        val flipboardManager = FlipboardManager.instance
        if (debugUsers.contains(flipboardManager.user.uid)) {
            if (!flipboardManager.networkManager.isConnected()) {
                FirebaseCrashlytics.getInstance().log("Detail Activity - Device is offline")
            }

            val breadcrumbThrowable = RuntimeException("Pausing Detail Activity")
            ErrorReporter.report(breadcrumbThrowable, "Check the breadcrumbs")
        }
    }

    override fun onResume() {
        super.onResume()
        resumedAt = SystemClock.elapsedRealtime()
        detailView?.webClient?.resumeTiming()

        // Posted so that the consent check runs after the content view is attached and laid out.
        contentView.post { ConsentHelper.showConsentIfNeeded(this) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        item?.let {
            // The JSON is the fallback source for the item in onCreate, and the timestamp feeds
            // the restore-age check there.
            outState.putString("state_item_json", ItemDebugger.toJson(it))
        }
        outState.putLong("state_saved_timestamp", System.currentTimeMillis())
    }

    private fun createWebClientCallback(): ArticleWebViewClient.Callback {
        return object : ArticleWebViewClient.Callback {
            override fun onPageLoaded(url: String, isItemPage: Boolean) {
                // Shows the domain of the loaded URL, which is empty when parsing yields null.
                sourceDomainTextView.text = ParsedUrl.parse(url)?.domain
                updateReaderButton(false)
                // Actions stay enabled only while the loaded page is the item's own page.
                actionsEnabled = isItemPage
                updateCoreActions(item, isItemPage)
            }

            override fun onReaderModeAvailable(available: Boolean) {
                readerModeAvailable = available
                // The button is enabled only when reader mode is both available for the page and
                // switched on.
                updateReaderButton(available && ReaderEduHelper.isReaderEnabled)
                ReaderEduHelper.showReaderEdu(this@DetailActivity, readerViewButton)
            }

            override fun onLinkEnter() {
                // Entering a link from the page logs a link_webenter event and adds the item to
                // view history again.
                item?.let { item ->
                    val event = UsageHelper.createLinkEvent(item, section, navFrom, null,
                        carouselPosition, promoted, null)
                    event.event_category = UsageEvent.EventCategory.general
                    event.event_action = UsageEvent.EventAction.link_webenter
                    event.submit()
                    ViewHistory.add(item)
                }
            }

            override fun onLinkViewed(timeSpent: Long) {
                // Reports the time the web client measured on a link as a link_webview event.
                item?.let { item ->
                    val event = UsageHelper.createLinkEvent(item, section, navFrom, null,
                        carouselPosition, promoted, null)
                    event.event_category = UsageEvent.EventCategory.general
                    event.event_action = UsageEvent.EventAction.link_webview
                    event.set(UsageEvent.CommonEventData.time_spent, timeSpent)
                    event.submit()
                    ViewHistory.add(item)
                }
            }
        }
    }

    private fun updateCoreActions(item: FeedItem?, enabled: Boolean) {
        val states = coreActionsBar.coreActionStates
        // In the user's own section, the like and flip counts are hidden.
        val ownSection = section?.isOwnSection() == true

        // Counts are zeroed while actions are disabled, and they are left untouched when the item
        // has no commentary.
        item?.commentary?.let { commentary ->
            states.like.count = if (enabled) commentary.likeCount(ownSection) else 0
            states.comment.count = if (enabled) commentary.commentCount() else 0
            states.flip.count = if (enabled) commentary.shareCount(ownSection) else 0
        }

        // A like shows as active only while actions are enabled and the item is already liked.
        coreActionsBar.coreActionStates.like.isActive = enabled && item?.isLiked == true
        states.like.isEnabled = enabled && item?.isLikeable == true && !FlipboardManager.instance.user.isReadOnly()
        states.like.isCountVisible = !ownSection
        states.comment.isEnabled = enabled
        // With no item, only a URL is shown, so flip and share stay available.
        states.flip.isEnabled = item == null || item.canShareLink
        states.flip.isCountVisible = !ownSection
        states.share.isEnabled = item == null || item.canShareUrl()
    }

    private fun updateReaderButton(enabled: Boolean) {
        val item = item
        // Image items have no reader mode, so the button is removed from the layout.
        val isImage = item != null && item.isImage
        if (isImage) {
            readerViewButton.visibility = View.GONE
        } else {
            readerViewButton.visibility = View.VISIBLE
            readerViewButton.isEnabled = enabled
            readerViewButton.setImageResource(Drawables.ic_reader_mode)
            readerViewButton.imageTintList = ColorStateList.valueOf(
                resolveColor(
                    this,
                    if (enabled) Colors.reader_button_enabled else Colors.reader_button_disabled
                )
            )
        }
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun onOverflowClicked(v: View) {
        showOverflowMenu(v)
    }

    private fun onReaderModeClicked(v: View) {
        // The request is remembered so that the closing event can report that reader mode was
        // used.
        readerModeRequested = true
        detailView?.enterReaderMode()
        item?.let {
            UsageHelper.createItemEvent(
                UsageEvent.EventCategory.general,
                UsageEvent.EventAction.tap_action,
                section,
                it, it.service
            ).let { e ->
                e.set(UsageEvent.CommonEventData.nav_from, "detail")
                e.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.reader_mode)
                e.submit()
            }
        }
    }

    private fun markItemRead(item: FeedItem?, section: Section?) {
        // Only readable items that are still unread are updated, so repeated opens do nothing.
        if (item != null && item.canRead && !item.isRead) {
            val fm = FlipboardManager.instance
            fm.updateReadState(section, item)
            fm.updateReadState(section, null)
        }
    }

    private fun recordItemViewed(item: FeedItem?) {
        if (item != null) {
            // The web client's visible time is subtracted from the activity time. For example,
            // 90,000 ms in the foreground with 60,000 ms counted by the client reports 30,000.
            var timeSpent = timeSpent
            val webClient = detailView?.webClient
            val visibleTime = webClient?.visibleTime ?: 0L
            timeSpent -= visibleTime
            // More than 12 hours (or a negative value) is not a plausible time spent
            if (timeSpent > (1000 * 60 * 60 * 12) || timeSpent < 0) {
                ErrorReporter.report(IllegalStateException("time_spent on item_viewed event is too high/low to be accurate"), "time_spent=$timeSpent")
                timeSpent = 0L
            }
            UsageHelper.trackItemClosed(item,
                    section,
                    firstViewPending,
                    1,
                    0,
                    timeSpent,
                    navFrom,
                    null,
                    readerModeRequested,
                    carouselPosition,
                    promoted, usageFilter)
            // Counters are reset after reporting, so a later call does not count the same time
            // twice.
            firstViewPending = false
            this.timeSpent = 0L
            resumedAt = SystemClock.elapsedRealtime()
        }
    }

    private fun setupDetailView(item: FeedItem?, openUrl: String?): View? {
        // There is nothing to show, and the caller treats null as a failure.
        if (item == null && openUrl == null) {
            return null
        }
        val view: View
        if (item != null && item.isImage) {
            // The image viewer handles its own gestures, so swiping is turned off, and finish uses
            // the custom exit animation.
            swipeEnabled = false
            customTransition = true
            val imageView = ImageDetailView(this, section, item)
            view = imageView
            // A single tap on the image closes the activity.
            imageView.setOnSingleTapListener { finish() }
            findViewById<ViewGroup>(ResIds.detail_image_container).apply {
                addView(view)
                visibility = View.VISIBLE
            }
        } else {
            val flWebView = findViewById<FLWebView>(ResIds.detail_web_view).also {
                it.visibility = View.VISIBLE
            }
            view = flWebView

            // An explicit URL takes precedence over the item's content.
            detailView = (if (openUrl != null) {
                DetailView(this, flWebView,
                    createWebClientCallback()).apply { loadUrl(openUrl) }

            } else {
                DetailView(this, flWebView,
                    item, createWebClientCallback())
            })

            progressBar.visibility = View.VISIBLE
            // Page progress drives the progress bar through ProgressListener.
            detailView?.setListener(progressListener)

            if (openedFromBriefing) {
                // Close after five consecutive vertical overscrolls
                detailView?.webView?.scrollListener = object : FLWebView.ScrollListener {
                    private var count = 0

                    override fun onOverScrolled(x: Int, y: Int, clampedX: Boolean, clampedY: Boolean) {
                        if (clampedY) {
                            if (++count >= 5) {
                                finish()
                                if (y == 0)
                                    overridePendingTransition(AnimationResources.briefing_enter,
                                        AnimationResources.briefing_exit_top)
                                else
                                    overridePendingTransition(AnimationResources.briefing_enter,
                                        AnimationResources.briefing_exit_bottom)
                            }
                        } else {
                            count = 0
                        }
                    }
                }
            }
        }
        return view
    }

    private fun showOverflowMenu(v: View) {
        val menu = PopupActionMenu(this, v)
        val item = this.item

        // If the WebView has no source url, fall back to the item's own source URL.
        val url = detailView?.getSourceUrl() ?: item?.sourceURL
        if (!url.isNullOrBlank()) {
            menu.addItem(StringRes.view_on_web) {
                val uri = Uri.parse(url)
                SocialActions.openInBrowser(this, uri)

                item?.let {
                    val e = UsageHelper.createItemEvent(UsageEvent.EventCategory.item,
                        UsageEvent.EventAction.tap_view_on_web,
                        section,
                        it, it.service)
                    e.set(UsageEvent.CommonEventData.nav_from, "detail")
                    e.submit()
                }
            }
        }
        if (item != null) {
            // The shortcut is offered only while the page is the item's own and a shortcut exists
            // for the item.
            if (actionsEnabled && ItemShortcut.isAvailable(item)) {
                menu.addItem(StringRes.item_shortcut) {
                    ItemShortcutLauncher.open(this, item, section)
                }
            }

            // Mute is offered outside briefing opens, either when the item itself can be muted or
            // when muting is allowed in the user's own section.
            if (!openedFromBriefing && (item.canMute || (FlipboardManager.instance.isMuteAllowed()
                    && section.isOwnSection()))
            ) {
                menu.addItem(StringRes.mute) {
                    FeedItemOptions.showMuteOptions(
                        this,
                        item,
                        section,
                        FeedItemOptions.muteOptionsTitle(this, item, section,
                            "detail"),
                        "detail")
                }
            }

            if (!openedFromBriefing) {
                menu.addItem(StringRes.item_feedback) {
                    FeedItemOptions.showDismissOptions(
                        this,
                        item,
                        section,
                        "detail")
                }
            }
        }
        // The menu is shown even when only some entries, or none, were added.
        menu.show()
    }

    /**
     * Posts to the bar's message queue, so the counts are recomputed on the view's thread from the
     * current item and action state.
     */
    private inner class CommentaryObserver : FeedItem.CommentaryChangedObserver {
        override fun onCommentaryChanged(item: FeedItem) {
            val detailActivity = this@DetailActivity
            coreActionsBar.post { updateCoreActions(detailActivity.item, actionsEnabled)
            }
        }
    }

    /**
     * Animates the progress bar toward each reported load percentage.
     */
    private inner class ProgressListener : DetailView.Listener {
        private val animationListener = ProgressAnimationListener()

        override fun onLoadStarted() {
            progressBar.progress = 0
        }

        override fun onProgress(target: Int) {
            // Each update animates from the current progress to the target over 100 ms, slowing
            // down as it approaches the target.
            val animation = ObjectAnimator.ofInt(progressBar, "progress", target)
            animation.duration = 100
            animation.interpolator = DecelerateInterpolator()
            animation.addListener(animationListener)
            animation.start()
        }

        private inner class ProgressAnimationListener: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // When a load reaches 100, the bar is reset to 0 so that a finished page shows no
                // progress.
                if (progressBar.progress == 100) {
                    progressBar.progress = 0
                }
            }
        }
    }

    companion object {
        /**
         * Logger for this screen, which the debug messages in onCreate use to build their tag.
         */
        private val log = Logger.create("detail-tab")
    }
}
