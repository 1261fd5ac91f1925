package ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.activities.BaseActivity
import flipboard.activities.DetailActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.ProfileActivity
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.section.SectionLauncher
import flipboard.home.TabletTocActivity
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.AnimationResources

/**
 * The intents that open the app's screens: items, web pages, profiles, magazines, the home
 * screens and the screens hosted by [GenericFragmentActivity] (whose fragment types are numbered).
 */
object IntentFactory {

    private const val TYPE_FIND_FRIENDS = 4
    private const val TYPE_MAGAZINE_GRID = 10
    private const val TYPE_LICENSES = 15
    private const val TYPE_DISCOVER = 26
    private const val TYPE_WEB = 27

    /** Opens [url] in the app's web view screen, titled [title]. */
    @JvmStatic
    fun openUrlFragment(context: Context?, title: String?, url: String?, navFrom: String) {
        context ?: return
        start(context, GenericFragmentActivity.createIntent(context, title, TYPE_WEB, navFrom).putExtra("extra_url", url))
    }

    /** Opens the credits of the app (the licenses of what it is built with). */
    @JvmStatic
    fun openGenericWithTitle(context: Context, navFrom: String) {
        start(context, GenericFragmentActivity.createIntent(context, context.getString(R.string.credits), TYPE_LICENSES, navFrom))
    }

    /** Opens the user's profile. */
    @JvmStatic
    fun openProfile(context: Context, navFrom: String) {
        start(context, Intent(context, ProfileActivity::class.java).putExtra("flipboard_nav_from", navFrom))
    }

    /** Opens the people the user [uid] may want to follow (find friends). */
    @JvmStatic
    fun openUserProfileFragment(context: Context, uid: String?, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, context.getString(R.string.find_friends), TYPE_FIND_FRIENDS, navFrom)
            .putExtra("uid", uid)
            .putExtra("listType", "SUGGESTED_FOLLOWERS")
        start(context, intent)
    }

    /** Opens the list of items the user [uid] liked. */
    @JvmStatic
    fun openCuratorLikes(context: Context, uid: String?, navFrom: String) {
        uid ?: return
        SectionLauncher.createFromSectionId("flipboard/list%2Flikes%2F$uid").open(context, navFrom)
    }

    /** Opens the magazines of the user. */
    @JvmStatic
    fun openMyMagazines(context: Context, navFrom: String) {
        val uid = FlipboardManager.instance.user.uid ?: return
        openMagazineGrid(context, Section.userSectionId(uid), navFrom)
    }

    /** Opens the magazines of the profile [section]. */
    @JvmStatic
    fun openSectionPage(activity: Activity, section: Section, navFrom: String) {
        openMagazineGrid(activity, section.sectionId, navFrom)
    }

    /** Opens the section [sectionId]. */
    @JvmStatic
    fun openSectionFragment(activity: Activity, sectionId: String, navFrom: String) {
        SectionLauncher.createFromSectionId(sectionId).open(activity, navFrom)
    }

    /** Opens [magazine]. */
    @JvmStatic
    fun openMagazine(context: Context, magazine: Magazine, navFrom: String) {
        val remoteId = magazine.remoteid ?: return
        SectionLauncher.createFromSectionId(remoteId).open(context, navFrom)
    }

    /** Opens the discover screen, sliding in. */
    @JvmStatic
    fun openFragmentWithTransition(activity: Activity, navFrom: String) {
        activity.startActivity(GenericFragmentActivity.createIntent(activity, null, TYPE_DISCOVER, navFrom))
        @Suppress("DEPRECATION")
        activity.overridePendingTransition(AnimationResources.enter, AnimationResources.exit)
    }

    /** Opens the tiles page of the tablet table of contents. */
    @JvmStatic
    fun openTilesPage(activity: Activity, navFrom: String) {
        activity.startActivity(TabletTocActivity.createIntent(activity, TabletTocActivity.Mode.OPEN_TILES_PAGE).putExtra("flipboard_nav_from", navFrom))
    }

    /** Opens the notifications tab of the home screen. */
    @JvmStatic
    fun openNotifications(context: Context, navFrom: String) {
        start(context, HomeCarouselActivity.createIntentWithType(context, navFrom, HomeCarouselActivity.Args.Tab("notifications")))
    }

    /** Starts the app as from its launcher. */
    @JvmStatic
    fun openHomeLaunch(context: Context, navFrom: String) {
        start(context, LaunchActivity.createIntent(context, navFrom))
    }

    /**
     * The first-launch screen (topic picker, sign-up), reached through the launch screen, which
     * fetches the server's first-launch settings that the picker shows before it opens it.
     */
    @JvmStatic
    fun createFirstLaunchIntent(context: Context, navFrom: String): Intent = LaunchActivity.createIntent(context, navFrom)

    /** Opens [item] in the item screen; its page is loaded when the item can't be found in its section. */
    @JvmStatic
    fun openItem(context: Context, item: FeedItem, navFrom: String) {
        val intent = createDetailIntentWithOptions(context, item.id, item.sectionID, navFrom, false, null)
            .putExtra("detail_open_url", item.sourceURL)
        start(context, intent)
    }

    /** Opens the page an ad leads to ([clickValue]) in the item screen, noting the ad and the section it was shown in. */
    @JvmStatic
    fun openAdDetail(activity: BaseActivity, clickValue: String?, ad: Ad?, section: Section?) {
        val intent = Intent(activity, DetailActivity::class.java)
            .putExtra("detail_open_url", clickValue)
            .putExtra("flipboard_nav_from", "ad")
        section?.let { intent.putExtra("sid", it.sectionId) }
        ad?.let { intent.putExtra("extra_referring_ad_id", it.ad_id).putExtra("extra_referring_ad_type", it.ad_type) }
        activity.startActivity(intent)
    }

    /**
     * The item screen for the item [itemId] of the section [sectionId]; with [openSocialCard] it
     * opens the item's comments right away.
     */
    @JvmStatic
    fun createDetailIntentWithOptions(
        context: Context,
        itemId: String?,
        sectionId: String?,
        navFrom: String,
        openSocialCard: Boolean,
        filter: UsageEvent.Filter?
    ): Intent = Intent(context, DetailActivity::class.java)
        .putExtra("sid", sectionId)
        .putExtra("extra_current_item", itemId)
        .putExtra("flipboard_nav_from", navFrom)
        .putExtra("extra_open_social_card", openSocialCard)
        .putExtra("flipboard_filter", filter)

    /** Starts the item screen [intent] for [item] of [section], for a result. */
    @JvmStatic
    fun startItemActivityForResult(activity: Activity, item: FeedItem, section: Section, intent: Intent, requestCode: Int) {
        startItemActivityForResultWithBundle(activity, item, section, intent, requestCode, null)
    }

    /** Starts the item screen [intent] for [item] of [section], for a result, with the activity [options]. */
    @JvmStatic
    fun startItemActivityForResultWithBundle(activity: Activity, item: FeedItem, section: Section, intent: Intent, requestCode: Int, options: Bundle?) {
        FlipboardManager.instance.crashInfo.lastSectionId = section.sectionId
        FlipboardManager.instance.crashInfo.lastItemId = item.id
        activity.startActivityForResult(intent, requestCode, options)
    }

    private fun openMagazineGrid(context: Context, sectionId: String, navFrom: String) {
        start(context, GenericFragmentActivity.createIntent(context, context.getString(R.string.magazines), TYPE_MAGAZINE_GRID, navFrom)
            .putExtra("extra_section_id", sectionId))
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
