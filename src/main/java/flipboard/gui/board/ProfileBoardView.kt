/*
 * A profile screen built as a CoordinatorLayout that shows the user's header, a metric bar and a
 * ViewFlipper switching between a magazine grid and a storyboards list. The init block wires every
 * click handler and shows counts cached in global preferences, so numbers appear before any
 * network call. onEnter runs loadProfile, which fetches profile metrics, boards and storyboards;
 * the results fill the grid and lists, update the metric bar and rewrite the cached counts. While
 * attached, two event buses trigger header rebinds, magazine reloads and count refreshes.
 * selectedTab and loginPromptView are the mutable state that these paths share.
 */
package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ViewFlipper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import flipboard.activities.AccountLoginActivity
import flipboard.activities.BaseActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.gui.BoardLifecycle
import flipboard.gui.MetricBar
import flipboard.gui.bindString
import flipboard.gui.bindView
import flipboard.gui.section.SectionShareSheet
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.ActionContext
import flipboard.gui.section.shareSection
import flipboard.history.ViewHistoryActivity
import flipboard.history.ViewHistoryHelper
import flipboard.model.Metric
import flipboard.model.TocSection
import flipboard.preference.FLPreferenceActivity
import flipboard.service.BoardAction
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.LocalCountsChanged
import flipboard.service.MagazineAction
import flipboard.service.ProfileHeaderChanged
import flipboard.service.Section
import flipboard.service.UserSession2 as User
import flipboard.service.UserOnlyTaskS
import flipboard.service.UserSession
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import followers.FollowersView
import ads.IntentFactory
import ads.SignInHelper
import ads.ViewUtils.getActivity as activityOf
import common.bindTo as autoDispose
import login.FirstLaunchService
import magazines.MagazineGrid
import magazines.MagazineGridItem
import magazines.StoryboardsView
import res.R
import rx.NoOpObserver
import app.util.Strings
import app.util.getColorCompat
import app.util.observeOnMainThread
import app.util.subscribeOnIo

/**
 * onShareProfile is called only after a share sheet has actually been opened for the user's own
 * account; by default it does nothing.
 */
class ProfileBoardView(context: Context, private val onShareProfile: () -> Unit = {}) : CoordinatorLayout(context), BoardLifecycle {

    val profileHeaderView by bindView<ProfileHeaderView>(R.id.profile_header_view)
    private val headerViewHistoryButton by bindView<View>(R.id.profile_header_view_history)
    private val headerSettingsButton by bindView<View>(R.id.profile_header_settings)
    private val headerFindFriendsButton by bindView<View>(R.id.profile_header_find_friends)
    private val headerShareProfileButton by bindView<View>(R.id.profile_header_share_profile)
    // Holds the inflated login prompt only while it is on screen; it is set back to null once the
    // prompt is removed.
    private var loginPromptView: View? = null
    // Starts as MAGAZINES, and the forced selectTab call in init applies it to the flipper and the
    // floating button.
    private var selectedTab = ProfileTab.MAGAZINES
    private val metricBar by bindView<MetricBar>(R.id.profile_metric_bar)
    private val viewFlipper by bindView<ViewFlipper>(R.id.profile_view_flipper)
    private val magazinesGrid: MagazineGrid
    private val followersCountFormat by bindString(R.string.followers_count_format)
    private val createMagazineFab by bindView<FloatingActionButton>(R.id.create_magazine_fab)
    private val storyboardsView: StoryboardsView
    // Caches the like, flip, storyboard and video counts under local_* keys, which are read at
    // startup and on LocalCountsChanged and rewritten by updateMetrics.
    private val preferences = GlobalPrefs.getGlobalUserSharedPrefs()

    init {
        // The views bound above all come from this layout, so it is inflated before any of them is
        // touched.
        LayoutInflater.from(context).inflate(R.layout.profile_board_view, this)
        profileHeaderView.setOnProfileClickListener { context.startActivity(Intent(context, UpdateAccountActivity::class.java)) }
        profileHeaderView.setOnFollowersClickListener {
            val bottomSheetDialog = BottomSheetDialog(context)
            val currentUser = FlipboardManager.instance.user
            val uid = currentUser.uid
            // The account name may be null; it is passed to FollowersView as is.
            val service = currentUser.getAccount("flipboard")?.name
            val followersView = FollowersView(context, uid, service)
            bottomSheetDialog.setContentView(followersView.view())
            bottomSheetDialog.show()

            UsageEvent.create(EventAction.tap_followers, EventCategory.profile).submit()
        }

        profileHeaderView.bind(context)
        headerSettingsButton.setOnClickListener { v -> onSettingsClick(context, v) }
        headerFindFriendsButton.setOnClickListener { v -> onFindFriendsClick(v) }
        headerShareProfileButton.setOnClickListener { v -> onShareProfileClick(v) }
        // The lambda returns true only for magazineCount and packageCount, and only while logged
        // in. For example, "videos" gives false, and every metric gives false when logged out.
        metricBar.setMetrics(
            listOf(
                Metric("articles"),
                Metric("favorite"),
                Metric("magazineCount"),
                Metric("packageCount"),
                Metric("videos")
            )
        ) { metricType ->
            when {
                FlipboardManager.instance.user.isLoggedOut -> false
                "articles" == metricType -> false
                "favorite" == metricType -> false
                "videos" == metricType -> false
                else -> true
            }
        }
        // Seed the bar from cached counts, using 0 when nothing is cached. packageCount and videos
        // pass true here and in updateMetrics alike.
        metricBar.setCount("favorite", preferences.getInt("local_like_count", 0))
        metricBar.setCount("articles", preferences.getInt("local_flip_count", 0))
        metricBar.setCount("packageCount", preferences.getInt("local_storyboard_count", 0), true)
        metricBar.setCount("videos", preferences.getInt("local_video_count", 0), true)
        val recyclerView = RecyclerView(context)
        // The grid's callback count is added to the user's magazine total. For example, 3
        // magazines in allMagazines plus a count of 2 shows 5.
        magazinesGrid = MagazineGrid(recyclerView, true, true) { count ->
            metricBar.setCount("magazineCount", FlipboardManager.instance.user.allMagazines.size + count)
        }
        magazinesGrid.setItemListener(MagazineGridItemListener())

        val accentColor = context.getColorCompat(R.color.create_magazine_fab_icon)
        // SRC_IN keeps the icon's shape and fills it with the accent colour.
        createMagazineFab.drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
        createMagazineFab.setOnClickListener { v -> onMagazineFabClick(context, v) }

        storyboardsView = StoryboardsView(context) { section ->
            SectionLauncher.createFromToc(section)
                .open(context, "profile")
        }
        // The order of addView sets the child indices: the grid is child 0 and storyboards is
        // child 1, which ProfileTab.index must match.
        viewFlipper.addView(recyclerView)
        viewFlipper.addView(storyboardsView.view)
        // force is true because selectedTab already equals MAGAZINES, and without it the button
        // visibility, selected metric and displayed child would never be set.
        selectTab(selectedTab, true)
        // The login prompt is inflated from its stub only when account details are pending, and
        // the share button stays hidden until the prompt goes away.
        if (SignInHelper.hasPendingAccountDetails()) {
            val loginView = findViewById<ViewStub>(R.id.profile_login_stub).inflate()
            val addAccountButton = loginView.findViewById<View>(R.id.profile_login_button)
            addAccountButton.setOnClickListener { v -> onLoginClick(v) }
            loginPromptView = loginView
            headerShareProfileButton.visibility = View.GONE
        }

        // Taps are ignored when logged out. For the two tab metrics, selectTab returns false when
        // that tab is already showing, so tapping the active metric refreshes its list instead.
        metricBar.setOnMetricClickListener { metricType ->
            val user = FlipboardManager.instance.user
            if (user.isLoggedOut) {
                return@setOnMetricClickListener
            }
            when (metricType) {
                "packageCount" -> if (!selectTab(ProfileTab.STORYBOARDS, false)) {
                    storyboardsView.refresh()
                }
                "magazineCount" -> if (!selectTab(ProfileTab.MAGAZINES, false)) {
                    magazinesGrid.refresh()
                }
                "articles" -> {
                    UsageEvent.create(EventAction.tap_adds, EventCategory.profile).submit()
                    user.getAccount("flipboard")?.let {
                        val section = Section(it)
                        SectionLauncher.createFromSection(section)
                            .open(context, "profile")
                    }
                }
                "videos" -> {
                    // The section id embeds the uid with percent-encoded slashes; for example, uid
                    // 42 gives "flipboard/list%2Fvideos%2F42". Nothing opens when uid is null.
                    user.uid?.let { uid ->
                        SectionLauncher.createFromSectionId("flipboard/list%2Fvideos%2F$uid")
                            .open(activityOf(this), "profile")
                    }
                }
                "favorite" -> {
                    UsageEvent.create(EventAction.tap_likes, EventCategory.profile).submit()
                    user.uid?.let { uid ->
                        IntentFactory.openCuratorLikes(context, uid, "profile")
                    }
                }
            }
        }

        headerViewHistoryButton.setOnClickListener { v -> onViewHistoryClick(context, v) }
    }

    // Returns true when it applied the tab. The usage event is sent only on a real change, not on
    // a forced reapply, and the floating button shows only on the magazines tab while logged in.
    private fun selectTab(tab: ProfileTab, force: Boolean): Boolean {
        if (force || selectedTab != tab) {
            if (selectedTab != tab) {
                UsageEvent.create(tab.usageType, EventCategory.profile).submit()
            }
            selectedTab = tab
            createMagazineFab.visibility = if (tab != ProfileTab.MAGAZINES || FlipboardManager.instance.user
                    .isLoggedOut
            ) View.GONE else View.VISIBLE
            metricBar.selectedMetric = tab.metricType
            viewFlipper.displayedChild = tab.index
            return true
        }
        return false
    }

    // The user's own and contributor magazines are read before the request. The board list is
    // fetched on an IO thread, and its results are handled on the main thread.
    private fun loadMagazines(boardRemoteId: String?) {
        val currentUser = FlipboardManager.instance.user
        if (currentUser.isLoggedOut) {
            return
        }
        val userMagazines = currentUser.magazines
        val contributorMagazines = currentUser.contributorMagazines
        // This is written in doOnNext and read by both terminal callbacks, so on error the grid
        // still fills, with whatever boards had arrived, or none.
        var smartMagazines = emptyList<TocSection>()
        FlipboardManager.instance.flapClient.getAllBoards()
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { boardsResponse ->
                // Keep only boards that have both a board id and a remote id
                smartMagazines = boardsResponse.results.filter { it.boardId?.isNotEmpty() == true && it.remoteid.isNotEmpty() }
            }
            .doOnComplete {
                // boardRemoteId is passed on so the grid can be pointed at the board named by the
                // triggering event.
                updateMagazineCounts(userMagazines, contributorMagazines, smartMagazines, boardRemoteId)
            }
            .doOnError {
                updateMagazineCounts(userMagazines, contributorMagazines, smartMagazines, boardRemoteId)
            }
            .subscribe(NoOpObserver())
    }

    // The metric shows the sum of all three lists; for example, 4 own, 1 contributor and 2 smart
    // magazines give 7.
    private fun updateMagazineCounts(userMagazines: List<TocSection>, contributorMagazines: List<TocSection>, smartMagazines: List<TocSection>, boardRemoteId: String?) {
        magazinesGrid.setMagazines(userMagazines, contributorMagazines, smartMagazines)
        boardRemoteId?.let {
            magazinesGrid.setSectionName(it)
        }
        metricBar.setCount("magazineCount", userMagazines.size + contributorMagazines.size + smartMagazines.size)
    }

    // A null packages list becomes empty, and packages whose toTocSection returns null are
    // dropped.
    private fun loadStoryboards() {
        val user = FlipboardManager.instance.user
        if (user.isLoggedOut) {
            return
        }
        FlipboardManager.instance.flapClient.client.listStoryboards()
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { response ->
                val sections = response.packages?.mapNotNull { it.toTocSection() } ?: emptyList()
                storyboardsView.setSections(sections)
            }
            .subscribe(NoOpObserver())
    }

    private fun onSettingsClick(context: Context, view: View) {
        FLPreferenceActivity.showSettings(context)
    }

    private fun onFindFriendsClick(view: View) {
        IntentFactory.openUserProfileFragment(activityOf(this), FlipboardManager.instance.user.uid, "profile")
    }

    private fun onShareProfileClick(view: View) {
        // Nothing is shared, and the callback is not run, when the user has no flipboard account.
        FlipboardManager.instance.user.getAccount("flipboard")?.let {
            val section = Section(it)
            shareSection(ActionContext(activityOf(this), section, "profile"), SectionShareSheet.Args(section, R.string.share_profile))
            onShareProfile.invoke()
        }
    }

    private fun onMagazineFabClick(context: Context, view: View) {
        // Requires the view's context to be a BaseActivity, because the cast throws otherwise.
        showCreateMagazineDialog(context as BaseActivity, false, "profile")
    }

    private fun onLoginClick(view: View) {
        // Only a successful login forces the magazines tab and reloads the profile; a failed one
        // leaves the screen unchanged.
        AccountLoginActivity.startLogin(
            activityOf(this),
            "profile",
            noLogin = false,
            requestCode = 1234
        ) { loginResult ->
            if (loginResult.isSuccessful) {
                selectTab(ProfileTab.MAGAZINES, true)
                loadProfile()
            }
        }
    }

    private fun onViewHistoryClick(context: Context, view: View) {
        ViewHistoryActivity.open(context, "profile_icon_button")

        // The nav_from value matches the one passed to ViewHistoryActivity, so the event records
        // where the tap came from.
        val usage = UsageEvent.create(EventAction.tap_action, EventCategory.general)
        usage.set(UsageEvent.CommonEventData.nav_from, "profile_icon_button")
        usage.submit()
    }

    private fun loadProfile() {
        val user = FlipboardManager.instance.user
        // The id is built from the uid; for example, uid 42 gives "flipboard-_posts_:m:42-0". Only
        // the first item's profileMetrics are used.
        val profileId = "flipboard-_posts_:m:${user.uid}-0"
        FlipboardManager.instance.fetchComments(listOf(profileId)) { comments ->
            val metrics = comments.items?.firstOrNull()?.profileMetrics
            if (metrics?.isNotEmpty() == true) {
                // post queues the update on the view's UI thread, because the fetch callback gives
                // no thread guarantee; empty or missing metrics are skipped.
                post {
                    updateMetrics(metrics)
                }
            }
        }
        // null means no particular board is selected after loading.
        loadMagazines(null)
        loadStoryboards()
    }

    // follow and magazineCount are skipped, because magazineCount comes from updateMagazineCounts.
    // Each kept metric is cached in preferences before it is shown, so the next launch starts from
    // it.
    private fun updateMetrics(profileMetrics: List<Metric>) {
        profileMetrics.filter { metric ->
            !("follow" == metric.type || "magazineCount" == metric.type)
        }.forEach { metric ->
            when (metric.type) {
                "articles" -> {
                    preferences.edit().putInt("local_flip_count", metric.raw).apply()
                    metricBar.setMetric(metric)
                }
                "favorite" -> {
                    preferences.edit().putInt("local_like_count", metric.raw).apply()
                    metricBar.setMetric(metric)
                }
                "packageCount" -> {
                    preferences.edit().putInt("local_storyboard_count", metric.raw).apply()
                    metricBar.setMetric(metric, true)
                }
                "videos" -> {
                    preferences.edit().putInt("local_video_count", metric.raw).apply()
                    metricBar.setMetric(metric, true)
                }
                "follower" -> profileHeaderView.followersCount = (
                    Strings.format(
                        followersCountFormat,
                        metric.value
                    )
                )
            }
        }
    }

    // Each entry logs a usage event and reloads all profile data.
    override fun onEnter(section: String?, navFrom: String?) {
        val usage = UsageEvent.create(EventAction.enter, EventCategory.profile)
        usage.set(UsageEvent.CommonEventData.nav_from, navFrom)
        usage.submit()
        loadProfile()
        ViewHistoryHelper.bindButton(headerViewHistoryButton)
    }

    override fun onRelease() {
    }

    // The board's view is this layout itself.
    override val view: ProfileBoardView = this

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both subscriptions are bound to this view through autoDispose, which ties their lifetime
        // to the view instead of requiring a manual unsubscribe.
        FirstLaunchService.eventBus.events()
            .observeOnMainThread()
            .doOnNext {
                profileHeaderView.bind(context)
                // The prompt is removed once pending account details clear. The magazines tab is
                // forced so the floating button visibility is recomputed, and the share button
                // comes back.
                if (!SignInHelper.hasPendingAccountDetails()) {
                    loginPromptView?.let {
                        val parent = it.parent as ViewGroup
                        parent.removeView(it)
                        selectTab(ProfileTab.MAGAZINES, true)
                        loginPromptView = null
                        headerShareProfileButton.visibility = View.VISIBLE
                    }
                }
            }
            .autoDispose(this)
            .subscribe()
        // Board and magazine actions reload the grid and pass their remote id along; UserOnlyTaskS
        // reloads without one.
        User.eventBus.events()
            .observeOnMainThread()
            .doOnNext { action ->
                when (action) {
                    is BoardAction -> loadMagazines(action.boardRemoteId)
                    is MagazineAction -> loadMagazines(action.magazineRemoteId)
                    is UserOnlyTaskS -> loadMagazines(null)
                    is UserSession -> metricBar.setCount("follow", FlipboardManager.instance.sections.size - 1)
                    is ProfileHeaderChanged -> profileHeaderView.bind(context)
                    is LocalCountsChanged -> {
                        metricBar.setCount("favorite", preferences.getInt("local_like_count", 0))
                        metricBar.setCount("articles", preferences.getInt("local_flip_count", 0))
                    }
                    else -> Unit
                }
            }
            .autoDispose(this)
            .subscribe()
    }

    // Refreshes whichever list is showing, the same way a tap on the active metric does.
    fun refreshCurrentTab() {
        when (selectedTab) {
            ProfileTab.MAGAZINES -> magazinesGrid.refresh()
            ProfileTab.STORYBOARDS -> storyboardsView.refresh()
            else -> {
            }
        }
    }

    // Placeholder items do nothing when clicked. Magazine items open through IntentFactory, and
    // TOC items open as sections, both tagged with "profile".
    private inner class MagazineGridItemListener : MagazineGrid.ItemListener {
        override fun onItemClick(magazineGridItem: MagazineGridItem) {
            when (magazineGridItem) {
                is MagazineGridItem.Placeholder -> {
                }
                is MagazineGridItem.MagazineItem -> {
                    IntentFactory.openMagazine(context, magazineGridItem.magazine, "profile")
                }
                is MagazineGridItem.TocItem -> {
                    val toc = magazineGridItem.tocSection
                    SectionLauncher.createFromToc(toc)
                        .open(context, "profile")
                }
            }
        }
    }
}
