/*
 * Routes users from briefing surfaces to content. Logged-out users stay inside this app through
 * LaunchActivity, SectionLauncher or SectionDispatcher. Logged-in users go to the flipboard.app
 * package when it is enabled, and otherwise to its Play Store listing with a campaign referrer.
 * Every jump out to flipboard.app or the store is followed by logOpenEvent with the matching
 * target. The in-app paths log nothing here.
 */
package ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.BaseActivity
import flipboard.activities.LaunchActivity
import flipboard.gui.section.DetailItems
import flipboard.gui.section.SectionDispatcher
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.SectionNavigation
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.util.isPackageEnabled
import anim.AnimationResources

object BriefingNavigator {
    /**
     * With campaign briefing_plus_unknown, the referrer value is
     * utm_source=briefing&utm_medium=briefing_plus&utm_campaign=briefing_plus_unknown, which
     * appendQueryParameter encodes as the single value of the store URL's referrer parameter.
     */
    private fun buildPlayStoreIntent(campaign: String): Intent {
        return Intent(Intent.ACTION_VIEW).also {
            val uriBuilder = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
            uriBuilder.appendQueryParameter("id", "flipboard.app")
            val referrer = listOf(
                "utm_source" to "briefing",
                "utm_medium" to "briefing_plus",
                "utm_campaign" to campaign
            ).map { (key, value) -> "$key=$value" }
            uriBuilder.appendQueryParameter("referrer", referrer.joinToString("&"))
            it.data = uriBuilder.build()

            // Pins the intent to the Play Store app package rather than letting any browser handle
            // the URL.
            it.setPackage("com.android.vending")
            // NEW_TASK allows starting from a non-Activity Context, as openBriefing receives.
            // CLEAR_TASK replaces that task's existing activities.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    @JvmStatic
    fun openBriefing(context: Context, navFrom: String, campaign: String) {
        val intent: Intent
        var targetId: UsageEvent.TargetId
        if (!FlipboardManager.instance.user.isLoggedIn) {
            intent = LaunchActivity.createIntent(context, navFrom)
            targetId = UsageEvent.TargetId.briefing
        } else {
            val packageManager = context.getPackageManager()
            if (packageManager.isPackageEnabled("flipboard.app")) {
                intent = Intent().also { intent ->
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The class is named explicitly, so the launch targets that alias in the other
                    // package and not a resolved intent filter.
                    intent.setClassName("flipboard.app", "flipboard.activities.LaunchActivityAlias")
                }
                targetId = UsageEvent.TargetId.flipboard
            } else {
                intent = buildPlayStoreIntent(campaign)
                targetId = UsageEvent.TargetId.play_store
            }
        }

        // The event is logged only after startActivity returns, so a launch that throws is never
        // logged.
        context.startActivity(intent)

        logOpenEvent(targetId, navFrom)
    }

    /**
     * Logged-in users with flipboard.app enabled open the section by deep link in that app. With
     * the app disabled, fallbackOnFlipboard chooses between opening the section here and going to
     * the store. Logged-out users always open it here. The campaign only matters on the store
     * path.
     */
    @JvmStatic
    fun openSectionLink(activity: Activity, sectionLink: ValidSectionLink, fallbackOnFlipboard: Boolean,
                        navFrom: String, list: String? = null,
                        clientPageViewId: String? = null,
                        ad: Ad? = null, userAutoSubscribed: Section? = null,
                        campaign: String = "briefing_plus_unknown"
    ) {
        if (FlipboardManager.instance.user.isLoggedIn) {
            val packageManager = activity.getPackageManager()
            if (packageManager.isPackageEnabled("flipboard.app")) {
                // If installed, open the section in the app
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setData(Uri.parse("flipboard://showSection/" + sectionLink.remoteId))
                intent.setPackage("flipboard.app")
                activity.startActivity(intent)

                logOpenEvent(UsageEvent.TargetId.flipboard, navFrom)
            } else {
                if (fallbackOnFlipboard) {
                    openSectionFallback(sectionLink, ad, userAutoSubscribed, activity, navFrom, list, clientPageViewId)
                } else {
                    activity.startActivity(buildPlayStoreIntent(campaign))
                    logOpenEvent(UsageEvent.TargetId.play_store, navFrom)
                }
            }
        } else {
            // Logged-out users skip the package check entirely and open the section in this app.
            openSectionFallback(sectionLink, ad, userAutoSubscribed, activity, navFrom, list, clientPageViewId)
        }
    }

    /**
     * The list argument of openSectionLink arrives here as subNav.
     */
    private fun openSectionFallback(
        sectionLink: ValidSectionLink, ad: Ad?,
        userAutoSubscribed: Section?, activity: Activity, navFrom: String, subNav: String?,
        clientPageViewId: String?
    ) {
        // Passed as firstItemCallback so SectionLauncher can mark the launch intent with
        // extra_launched_from_samsung.
        val launchedFromSamsung: (Intent) -> Unit = {
            it.putExtra("extra_launched_from_samsung", true)
        }
        SectionLauncher.createFromValidLink(sectionLink, ad, userAutoSubscribed).launch(activity, navFrom, subNav, clientPageViewId, firstItemCallback = launchedFromSamsung)
        // Called right after launch so the custom enter and exit animations apply to this
        // transition.
        activity.overridePendingTransition(AnimationResources.enterAnimation, AnimationResources.exitAnimation)
    }

    private fun logOpenEvent(targetId: UsageEvent.TargetId, navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.open_flipboard, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.target_id, targetId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /**
     * Logged-in users send the item's source URL to flipboard.app's share alias, or go to the
     * store if that app is disabled. Logged-out users see the item shown in this app, and no open
     * event is logged.
     */
    fun shareItem(activity: BaseActivity, item: FeedItem, sourceSection: View?,
                  loadingView: View?,
                  navFrom: String,
                  campaign: String
    ) {
        if (FlipboardManager.instance.user.isLoggedIn) {
            val packageManager = activity.getPackageManager()
            val intent: Intent
            val flipboard: UsageEvent.TargetId
            if (packageManager.isPackageEnabled("flipboard.app")) {
                // If installed, share the item's URL to the app
                intent = Intent(Intent.ACTION_SEND).apply {
                    // Only the source URL is shared as plain text; the rest of the item stays
                    // behind.
                    putExtra(Intent.EXTRA_TEXT, item.sourceURL)
                    type = "text/plain"
                    setClassName("flipboard.app", "flipboard.activities.ShareActivityAlias")
                }
                flipboard = UsageEvent.TargetId.flipboard
            } else {
                intent = buildPlayStoreIntent(campaign)
                flipboard = UsageEvent.TargetId.play_store
            }
            activity.startActivity(intent)
            logOpenEvent(flipboard, navFrom)

        } else {
            // Not logged in: open the item here
            val n1 = SectionNavigation(activity, null, navFrom = navFrom)
            val n2 = DetailItems.Item(item, sourceSection, null, loadingView, 0)
            // The in-app path goes straight to SectionDispatcher, with no package check or usage
            // event.
            SectionDispatcher.showItem(n1, n2)
        }
    }
}
