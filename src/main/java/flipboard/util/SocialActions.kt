/*
 * Collects the app's social actions on feed items, sections, comments and authors in one
 * singleton. These cover liking, sharing through a bottom sheet or the flip dialog, posting to
 * magazines, blocking, muting, flagging and reporting. Most entry points take a BaseActivity and
 * first check network, login and activity state. They then show an OptionsDialogFragment for
 * confirmation or login, and move on to the request only from its listener or from a login result
 * callback. Requests go through the flap client or the accounts holder as RxJava chains, often
 * bound to the activity or a view, and report back through message toasts, snackbars and usage
 * events. Share targets in the sheet are ordered by use counters kept in shared preferences, and
 * the like flag is set locally before its request and set back on failure.
 */
package flipboard.util

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import com.google.android.material.snackbar.Snackbar
import community.CommunityPrompts as CommunityJoinHelper
import json.ItemDebugger
import app.dialog.DialogListenerAdapter
import app.dialog.OptionsDialogFragment
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import flip.create.dialog.CreateFlipDialog
import flip.create.dialog.FlipArgs
import flipboard.activities.AccountLoginActivity
import flipboard.activities.BaseActivity
import flipboard.activities.LoginOrigin
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.ShareActivity
import flipboard.gui.AddToMagazineSheet
import flipboard.gui.MessageToast
import flipboard.gui.ShareDialogs
import flipboard.gui.board.BoardDialogs
import flipboard.gui.section.SectionLauncher
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.Commentary
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.Magazine
import flipboard.model.UserState
import flipboard.service.Account
import flipboard.service.ActivityResultObserver
import flipboard.service.AdManager
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.UserSession2
import flipboard.toolbox.usage.UsageEvent
import helpers.AccountState
import ads.AttributionFormatter
import ads.BriefingNavigator
import ads.CommentsLauncher
import ads.ErrorReporter
import ads.RxUtils
import ads.MagazineActions as SectionItemActions
import ads.SignInHelper
import helpers.SnackbarUtil
import kotlin.jvm.internal.Ref
import resources.Colors
import resources.Dimens
import resources.Dimens2
import resources.StringRes
import rx.AutoDisposer
import rx.NoOpObserver
import app.settings.FlipboardSettingsFragment
import sharing.ShareHelper
import app.util.DisplayUtils
import app.util.Strings as Format
import app.util.PendingIntentUtils
import toolbox.getColorCompat
import toolbox.getThemeColor
import app.util.observeOnMainThread
import toolbox.subscribeIoObserveMain
import app.usage.AdTracker
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import java.util.ArrayList
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object SocialActions {
    /**
     * Logger used by setItemLiked; its enabled flag decides whether like results reach the Android
     * log, and its name is appended to the tag unless it is the main logger.
     */
    val log = Logger.create("SocialHelper")
    /**
     * Manager captured once when the object is initialised; it supplies config services, the user
     * session, compose accounts and the accounts holder to the methods below.
     */
    val flipboardManager = FlipboardManager.instance

    //
    // Sharing
    //
    private val shareTargetComparator =
        Comparator { left: IntentPickerSheetView.ActivityInfo, right: IntentPickerSheetView.ActivityInfo ->
            compareShareTargets(
                left,
                right
            )
        }

    /**
     * Closes the activity's bottom sheet; showShareOverlay hands this to AddToMagazineSheet as its
     * dismiss action in the legacy flip overlay.
     */
    private fun hideSheet(activity: BaseActivity) {
        activity.bottomSheet.dismissSheet()
    }

    /**
     * Raises the bottom sheet to full height; it runs from the listener that showShareOverlay sets
     * on AddToMagazineSheet.
     */
    private fun expandSheet(activity: BaseActivity) {
        activity.bottomSheet.expandSheet()
    }

    /**
     * Handles a like by making sure that the user is logged in to the appropriate service, then makes
     * the appropriate actions to add/remove.
     *
     * @param contentItem The [FeedItem] to like or unlike; the new state is the opposite of its current one.
     * @param activity    The parent [BaseActivity] to do things like show progress dialogs and prompt for login.
     */
    @JvmStatic
    fun likeContentItem(
        contentItem: FeedItem, activity: BaseActivity,
        section: Section, navFrom: String
    ) {
        // The like state and the social service come from the primary item of contentItem, while
        // setItemLiked still receives contentItem itself for usage events and ad metrics.
        val item = contentItem.primaryItem
        // The new state is the inverse of the current one: a liked item (isLiked true) gives
        // newLike false, which is an unlike.
        val newLike = !item.isLiked
        val service = flipboardManager.getConfigService(item.socialServiceName())
        // Offline, the current state is written back unchanged, since !newLike equals isLiked, so
        // the view shows the stored state; an error toast then ends the call.
        if (!FlipboardManager.instance.networkManager.isConnected) {
            item.setLiked(!newLike)
            MessageToast.showErrorOnActivity(activity, activity.resources.getString(StringRes.no_network_error))
            return
        }
        // Liking is always allowed, but unliking is allowed only when the service reports that it
        // can undo a like; otherwise the last branch tells the user it cannot.
        if (newLike || item.canUnlike(service)) {
            // With no account for the service, an unlike just clears the flag locally and sends
            // nothing, while a like first asks the user to log in.
            if (flipboardManager.user.getAccount(service.id) == null) {
                if (!newLike) {
                    item.setLiked(false)
                    return
                }
                val dialog = OptionsDialogFragment()
                dialog.setTitle(StringRes.login_required_title)
                dialog.setMessage(
                    ShareDialogs.loginToLikeMessage(activity, service)
                )
                dialog.setNegativeButtonText(StringRes.cancel_button)
                dialog.setPositiveButtonText(StringRes.ok_button)
                // Every way out of the dialog except a successful service login puts the like flag
                // back to its current value, so the view never keeps a state that was not sent.
                dialog.setListener(object : DialogListenerAdapter() {
                    override fun onNegativeClick(dialog: DialogFragment) {
                        item.setLiked(!newLike)
                    }

                    override fun onPositiveClick(dialog: DialogFragment) {
                        // The app's own service goes through the general sign-in flow, which does
                        // not resume the like here; any other service opens its login screen, and
                        // only a RESULT_OK return completes the like through setItemLiked.
                        if (service.id == "flipboard") {
                            SignInHelper.startSignIn(activity, navFrom)
                        } else {
                            val intent = Intent(activity, ServiceLoginActivity::class.java)
                            intent.putExtra("service", service.id)
                            intent.putExtra(
                                "extra_usage_login_opened_from",
                                "usageSocialLoginOriginSocialAction"
                            )
                            // Request code 201 is the one both likeContentItem and shareWithLogin
                            // use for service logins; a cancelled or failed login restores the
                            // flag.
                            activity.startActivityWithCallback(intent, 201) { requestCode: Int, resultCode: Int, data: Intent? ->
                                if (resultCode == Activity.RESULT_OK) {
                                    setItemLiked(
                                        service, contentItem, newLike, activity,
                                        section, navFrom
                                    )
                                } else {
                                    item.setLiked(!newLike)
                                }
                            }
                        }
                    }

                    override fun onCancel(dialog: DialogFragment) {
                        item.setLiked(!newLike)
                    }
                })
                dialog.show(activity.supportFragmentManager, "login")
            } else {
                // Already logged in to the service, so the like or unlike goes straight to the
                // request.
                setItemLiked(
                    service, contentItem, newLike, activity, section,
                    navFrom
                )
            }
        } else {
            // Unlike not supported by this service: a dialog names the service, and the item is
            // marked liked again so the view matches what the server still holds.
            val dialog = OptionsDialogFragment()
            dialog.setTitle(StringRes.unlike_unsupported_title)
            dialog.setMessage(
                Format.format(
                    activity.getString(StringRes.unlike_unsupported_message),
                    service.name
                )
            )
            dialog.setPositiveButtonText(StringRes.ok_button)
            dialog.show(activity.supportFragmentManager, "error_like")
            item.setLiked(true)
        }
    }

    /**
     * Toggles whether or not a [FeedItem] is liked by the current user.
     * On a new like, the item view anchors the prompt to follow the item's author.
     */
    @JvmStatic
    fun toggleLike(
        flipboardActivity: BaseActivity, section: Section, contentItem: FeedItem,
        navFrom: String, itemView: View, dismissAfter: Boolean = false,
        filter: UsageEvent.Filter? = null
    ) {
        // Logged-out users log in first; a successful login calls toggleLike again with the same
        // activity, section, item, origin and view, while dismissAfter and filter fall back to
        // their defaults.
        if (AccountState.isLoggedOut()) {
            AccountLoginActivity.startLogin(
                flipboardActivity, navFrom,
                LoginOrigin(null), onResult = { loginResult ->
                    if (loginResult.isSuccessful) {
                        toggleLike(
                            flipboardActivity,
                            section,
                            contentItem,
                            navFrom,
                            itemView
                        )
                    }
                }
            )
            return
        }
        // Posts in a community group can be liked only by members; anyone else gets the join
        // prompt and no request is sent.
        if (section.isCommunityGroup && !section.meta.isMember) {
            CommunityJoinHelper.showJoinPrompt(flipboardActivity, section, navFrom)
            return
        }
        val socialActivityId = contentItem.socialActivityId
        // Without a social activity id the request cannot name the item, so the problem is
        // reported with the section id and an item description, and nothing is sent.
        if (socialActivityId == null) {
            ErrorReporter.report(
                IllegalStateException("Cannot like/unlike an item without oid"),
                "section: " + section.remoteId + ", item: " + ItemDebugger.describe(contentItem)
            )
            return
        }
        val newLike = !contentItem.isLiked
        // Only a new like offers to follow the author, and it does so before the request starts;
        // unliking shows no prompt.
        if (newLike) {
            promptAuthorContact(flipboardActivity, contentItem, itemView)
        }

        // The request goes through the flap client; on failure the like or unlike error message
        // for the app's own service is shown, and NoOpObserver subscribes so the chain actually
        // runs.
        FlipboardManager.instance.flapClient
            .likeFeedItem(contentItem, section, socialActivityId, newLike, navFrom, dismissAfter, filter)
            .doOnError { throwable: Throwable ->
                val err = ShareDialogs.likeErrorMessage(
                    flipboardActivity,
                    FlipboardManager.instance.getConfigService("flipboard"), newLike
                )
                MessageToast.showErrorOnActivity(flipboardActivity, err)
            }.subscribe(NoOpObserver())

        // The ad like metric is logged only when the item reads as liked, carries an ad, and that
        // ad defines a like metric.
        if (contentItem.isLiked) {
            val ad: Ad? = contentItem.flintAd
            val adMetricValues: AdMetricValues? = contentItem.metricValues
            if (ad != null && adMetricValues != null && adMetricValues.getLike() != null) {
                AdManager.logAdMetricSimple(adMetricValues.getLike(), ad, true, false)
            }
        }
    }

    /**
     * Copies the comment author's username, display name, user id and service into a muted-author
     * record and adds it to the user's muted list; reportComment calls this right after flagging.
     */
    private fun muteCommentAuthor(commentary: Commentary) {
        val mutedAuthor = UserState.MutedAuthor()
        mutedAuthor.authorUsername = commentary.authorUsername
        mutedAuthor.authorDisplayName = commentary.authorDisplayName
        mutedAuthor.authorID = commentary.userid
        mutedAuthor.serviceName = commentary.service
        FlipboardManager.instance.user.addMutedAuthors(listOf(mutedAuthor))
    }

    /**
     * Mutes an author built from loose fields; the service defaults to the app's own, and any null
     * field is stored as null in the record.
     */
    fun muteAuthor(
        authorUsername: String?,
        authorID: String?,
        authorDisplayName: String?,
        serviceName: String? = "flipboard"
    ) {
        val author = UserState.MutedAuthor()
        author.authorUsername = authorUsername
        author.authorDisplayName = authorDisplayName
        author.authorID = authorID
        author.serviceName = serviceName
        FlipboardManager.instance.user.addMutedAuthors(listOf(author))
    }

    /**
     * Opens the profile of the author [userId] of [service] (the app's own users when no service
     * is given), titled [authorDisplayName].
     */
    fun openAuthorProfile(service: String?, userId: String?, authorDisplayName: String?) {
        // No user id means there is no profile to open, so the call does nothing.
        userId ?: return
        val serviceName = service ?: "flipboard"
        // The app's own users have a dedicated user section id; other services use the pattern
        // service/user/id, so service svc and user 42 give svc/user/42.
        val sectionId = if (serviceName == "flipboard") Section.userSectionId(userId) else "$serviceName/user/$userId"
        // The launch uses the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is added before starting the activity.
        val context = FlipboardManager.instance.appContext
        val intent = SectionLauncher.createFromSectionDetails(sectionId, authorDisplayName, null, serviceName, null)
            .createIntent(context, "layout")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Edits [item], a post of the magazine or group [section]: the flip composer opens on it, aimed
     * at [section], to post it again as edited; once the edited post is in, the old one is taken out.
     */
    fun editItem(activity: BaseActivity, item: FeedItem, section: Section) {
        // Without a source URL there is nothing to flip, so a generic flip error is shown and the
        // composer stays closed.
        val articleUrl = item.sourceURL
        if (articleUrl == null) {
            activity.messageHelper.showError(activity.getString(StringRes.flip_error_generic))
            return
        }
        val onEdited = object : FlipArgs {
            override fun onFlipped(magazineIds: List<String>) {
                // The old post is removed only when the edited version was flipped back into this
                // same section, using the overflow-menu method for the usage event; flips into
                // other magazines leave it in place.
                if (magazineIds.any { Section.isSameRemoteId(it, section.remoteId) }) {
                    removeItem(item, section, UsageEvent.MethodEventData.overflow_menu, "layout_overflow")
                }
            }
        }
        // The composer is prefilled from the item and preselects the section as target; the
        // attribution falls back from the author link title to the source domain, and the text
        // falls back from the item to its primary item.
        CreateFlipDialog.newInstance(
            articleUrl, onEdited, "flipboard",
            selectedMagazineId = section.remoteId,
            itemThumbnail = item.availableImage?.getLargestAvailableUrl(),
            itemTitle = item.strippedTitle,
            itemAttributionName = item.authorSectionLink?.title ?: item.sourceDomain,
            fromSectionId = section.remoteId,
            itemType = item.type,
            itemText = item.plainText ?: item.primaryItem.plainText,
            itemSocialId = item.socialActivityId,
            itemService = item.service,
            dateCreated = item.dateCreated
        ).show(activity.supportFragmentManager, "FlipDialog")
    }

    /**
     * Opens the item detail view for the specified [FeedItem]
     */
    @JvmStatic
    fun openItemDetail(item: FeedItem, act: BaseActivity, from: String) {
        // The detail view opens for the primary item; a detail link on it takes precedence over
        // building a section from the item.
        val itemToOpen = item.primaryItem
        val feedSectionLink = itemToOpen.detailSectionLink
        if (feedSectionLink == null) {
            // For a status item, the first child without referrers gets the primary item as its
            // only referrer before the section is built from item and primary item.
            if (itemToOpen.isStatus) {
                val itemInSection = item.items?.firstOrNull {
                    it.referredByItems == null
                }
                itemInSection?.referredByItems =
                    listOf(itemToOpen)
            }
            SectionLauncher.createFromSection(Section(item, itemToOpen)).launch(act, from)
        } else {
            SectionLauncher.createFromFeedLink(feedSectionLink).launch(act, from)
        }
    }

    /**
     * Shares the item to its service on behalf of the current user.
     */
    private fun confirmRemoveItem(
        section: Section, item: FeedItem,
        observer: ShareCallback, di: DialogInterface?, which: Int
    ) {
        // The dialog interface and index are ignored; the share goes through the accounts holder
        // for the current user, and the ShareCallback built in showShareChooser receives the
        // outcome.
        flipboardManager.accountsHolder.share(FlipboardManager.instance.user, section, item, observer)
    }

    /**
     * Sends plain text to any app through the system chooser. fromHtml converts the text and it is
     * flattened to a string, so <BR/> tags become line breaks and entities are unescaped. From API
     * 22 the chooser also takes an IntentSender that is notified of the picked target, which
     * sendContributorInvite uses to reach InviteContributorReceiver. Older versions open the
     * chooser without the sender.
     */
    @JvmStatic
    fun shareText(context: Context, subject: String?, text: String?, sender: IntentSender?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (text != null) {
            val unescapedHTML = DisplayUtils.fromHtml(text)
            intent.putExtra(Intent.EXTRA_TEXT, unescapedHTML.toString())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            context.startActivity(
                Intent.createChooser(
                    intent, context.resources.getString(
                        StringRes.share_chooser_title
                    ), sender
                )
            )
        } else {
            context.startActivity(
                Intent.createChooser(
                    intent, context.resources.getString(
                        StringRes.share_chooser_title
                    )
                )
            )
        }
    }

    /**
     * Makes sure the user is logged in to the item's service, then shows the share options for it.
     *
     * @param origin   The parent [BaseActivity] where any dialogs or messages happen.
     * @param section  The section that the item is being shared from.
     * @param feedItem The item being shared to the external service.
     * @param navFrom  Where the share was started from. For usage tracking.
     */
    @JvmStatic
    fun shareWithLogin(
        origin: BaseActivity?, section: Section, feedItem: FeedItem,
        navFrom: String
    ) {
        // The offline check comes before the activity check, so an activity that exists but is not
        // resumed still gets the no-network toast.
        if (!FlipboardManager.instance.networkManager.isConnected) {
            if (origin != null) {
                MessageToast.showErrorOnActivity(origin, origin.resources.getString(StringRes.no_network_error))
            }
            return
        }
        // A missing or non-resumed activity ends the share silently, with no message.
        if (origin == null || !origin.isResumed()) {
            return
        }
        // The service and the shared item both come from the primary item; showShareChooser also
        // receives the primary item, not feedItem.
        val item = feedItem.primaryItem
        val service = flipboardManager.getConfigService(item.service)
        // With no account for the service, a login prompt comes before the chooser and only a
        // RESULT_OK login continues; cancelling needs no cleanup, because no state has changed
        // yet.
        if (flipboardManager.user.getAccount(service.id) == null) {
            val dialog = OptionsDialogFragment()
            dialog.setTitle(StringRes.login_required_title)
            dialog.setMessage(
                ShareDialogs.loginToShareMessage(origin, service)
            )
            dialog.setNegativeButtonText(StringRes.cancel_button)
            dialog.setPositiveButtonText(StringRes.ok_button)
            dialog.setListener(object : DialogListenerAdapter() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    val intent = Intent(origin, ServiceLoginActivity::class.java)
                    intent.putExtra("service", service.id)
                    intent.putExtra(
                        "extra_usage_login_opened_from",
                        "usageSocialLoginOriginSocialAction"
                    )
                    origin.startActivityWithCallback(intent, 201) { requestCode: Int, resultCode: Int, data: Intent? ->
                        if (resultCode == Activity.RESULT_OK) {
                            showShareChooser(origin, section, item, navFrom)
                        }
                    }
                }
            })
            dialog.show(origin.supportFragmentManager, "login")
        } else {
            showShareChooser(origin, section, item, navFrom)
        }
    }

    /**
     * Displays a dialog of service provider's sign-in.
     *
     * @param activity      The parent [BaseActivity] where sign-up take place.
     * @param cService      Selected social service config.
     * @param loginObserver Login callback.
     */
    @JvmStatic
    fun showServiceLogin(
            activity: BaseActivity, cService: ConfigService,
            loginObserver: LoginObserver
    ) {
        // Generic service login prompt whose message names the configured service; the observer
        // passed in is the only way the caller hears the outcome.
        val dialog = OptionsDialogFragment()
        dialog.setTitle(StringRes.login_required_title)
        dialog.setMessage(
            Format.format(
                activity.getString(
                    StringRes.service_login_message
                ), cService.name
            )
        )
        dialog.setNegativeButtonText(StringRes.cancel_button)
        dialog.setPositiveButtonText(StringRes.ok_button)
        dialog.setListener(object : DialogListenerAdapter() {
            override fun onPositiveClick(dialog: DialogFragment) {
                val intent = Intent(activity, ServiceLoginActivity::class.java)
                intent.putExtra("service", cService.id)
                intent.putExtra(
                    "extra_usage_login_opened_from",
                    "usageSocialLoginOriginSocialAction"
                )
                // This login uses request code 0, unlike the 201 of the like and share logins.
                // Only a RESULT_OK return reaches the observer, which then learns whether an
                // account for the service now exists; a cancelled login never calls it.
                activity.startActivityWithCallback(intent, 0) { requestCode: Int, resultCode: Int, data: Intent? ->
                    if (resultCode == Activity.RESULT_OK) {
                        loginObserver.onLoginResult(
                            flipboardManager.user
                                .getAccount(cService.id) != null, cService
                        )
                    }
                }
            }
        })
        dialog.showIfAlive(activity, "login")
    }

    /**
     * shares an item with a custom view that is a carousel to pick a share service
     *
     * @param activity
     * @param item     the item to share
     * @param section  the section the item is shared from; may be null
     */
    fun showShareSheet(
        activity: BaseActivity?,
        item: FeedItem?,
        section: Section?,
        navFrom: String,
        filter: UsageEvent.Filter? = null,
        titleRes: Int = StringRes.share_sheet_title,
        disableEntireScreen: Boolean = true,
        isActionBarHidden: Boolean = false
    ) {
        // The sheet appears only on a resumed activity, and a null item is reported as an error
        // instead of opening an empty sheet.
        if (activity == null || !activity.isResumed()) {
            return
        }
        if (item == null) {
            ErrorReporter.report(
                IllegalArgumentException("Item is null when trying to share using intent")
            )
            return
        }
        // The tap_share event is counted under the section category when the item stands for a
        // section, as shareSection builds it, and under item otherwise; it is sent before the
        // sheet shows, whichever target is picked later.
        val shareEventAction = AdTracker.createItemEvent(
            if (item.isSection) UsageEvent.EventCategory.section
            else UsageEvent.EventCategory.item,
            UsageEvent.EventAction.tap_share,
            section,
            item,
            null
        )
        shareEventAction.set(UsageEvent.CommonEventData.nav_from, navFrom)
        shareEventAction.set(
            UsageEvent.CommonEventData.filter,
            filter
        )
        shareEventAction.submit()
        // share targets of these packages are left out of the sheet
        val allowedPackages = ArrayList(
            mutableListOf(
                "flipboard.app",
                "flipboard.internal",
                "flipboard.app.debug",
                "flipboard.cn",
                "flipboard.cn.internal",
                "flipboard.cn.internal.debug",
                "com.android.bluetooth",
                "com.android.nfc"
            )
        )

        val mixins =
            ArrayList<IntentPickerSheetView.ActivityInfo>(flipboardManager.composeAccounts.size)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the chosen target as its own document in recents
        // instead of on top of this task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        val builder =
            IntentPickerSheetView(
                activity, intent, titleRes
            ) { activityInfo -> onShareTargetChosen(item, section, intent, activity, navFrom, isActionBarHidden, filter, activityInfo) }
        // Targets whose package is in the hidden list are dropped before the sheet sorts them.
        builder.setFilter { sInfo ->
            isPackageAllowed(
                allowedPackages,
                sInfo
            )
        }
        builder.setMixins(mixins)
        // Sorting uses the per-target use counts, most used first and ties by label; see
        // compareShareTargets.
        builder.setSortMethod(shareTargetComparator)
        // On tablets the sheet wraps its content width, while phones stretch it across the screen.
        builder.layoutParams = FrameLayout.LayoutParams(
            if (FlipboardManager.instance.isTablet) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val sheetLayout = activity.bottomSheet
        // The sheet first peeks at half the sheet layout's height, for example 960 px on a 1920 px
        // layout.
        sheetLayout.peekSheetTranslation = (sheetLayout.height / 2).toFloat()
        activity.bottomSheet.showWithSheetView(builder)
        // The content view's current background is kept and handed to ShareSheetDismissCallback
        // together with the dim flag, so dimming can be tied to the sheet's state.
        val prevBackground = activity.contentView.background
        if (disableEntireScreen) {
            activity.contentView.background = ColorDrawable(getThemeColor(activity, Colors.dim_background))
        }
        activity.bottomSheet.addOnSheetStateChangeListener(ShareSheetDismissCallback(disableEntireScreen, activity, prevBackground))

    }
    /**
     * Blocks or unblocks the source of the given section.
     *
     * @param section the section whose source is blocked or unblocked
     */
    fun toggleSectionBlock(section: Section, activity: BaseActivity) {
        // Sections without a source identifier cannot be blocked or unblocked, so the call ends.
        val sectionIdentifier = section.sourceIdentifier ?: return
        // The current blocked flag picks the request: a blocked section is unblocked and any other
        // is blocked, both on the app's own service.
        val source = if (section.isBlocked) {
            FlipboardManager.instance.flapClient.api.unblockUsers(
                listOf(sectionIdentifier),
                "flipboard"
            )
        } else {
            FlipboardManager.instance.flapClient.api.blockUsers(
                listOf(sectionIdentifier),
                "flipboard"
            )
        }
        // The chain is only assembled here. On completion the local blocked flag flips, and errors
        // go to BlockErrorCallback for this activity.
        val blocking = source.subscribeOn(Schedulers.io())
        val request = RxUtils.bindToActivity(blocking, activity).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { toggleSectionBlocked(section) }
            .doOnError(BlockErrorCallback(activity))
        // Unblocking runs at once with no confirmation; blocking first asks, and the assembled
        // chain is handed to BlockSectionDialogListener instead of being subscribed here.
        if (section.isBlocked) {
            request.subscribe(NoOpObserver())
        } else {
            val dialog = OptionsDialogFragment()
            dialog.setTitle(
                activity.getString(
                    StringRes.block_source_title,
                    section.sourceName
                )
            )
            dialog.setMessage(activity.resources.getString(StringRes.block_source_message))
            dialog.setNegativeButtonText(StringRes.block_cancel_button)
            dialog.setPositiveButtonText(StringRes.block_button)
            dialog.setListener(BlockSectionDialogListener(request))
            dialog.showIfAlive(activity, "block")
        }
    }

    /**
     * Creates an intent to ask the user for the default browser to load a given URL.
     *
     * @param context the [Context] that is starting the activity
     * @param uri     the [Uri] of the page to be loaded
     */
    fun openInBrowser(context: Context, uri: Uri) {
        val intent: Intent
        val host = uri.host

        // Links to the own site open through a browser selector instead of a plain view intent.
        intent = if (host != null && host.endsWith("news.example")) {
            // makeMainSelectorActivity gives an intent whose selector is the default browser app,
            // so a browser handles the URL rather than an app that claims links for that domain.
            Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
        } else {
            Intent(Intent.ACTION_VIEW)
        }
        intent.data = uri
        // These extras ask the stock Android browser to keep one tab per application id, here
        // flipboard, and to open the page in a new tab; other browsers may ignore them.
        intent.putExtra("com.android.browser.application_id", "flipboard")
        intent.putExtra("create_new_tab", true)
        context.startActivity(intent)
    }

    /**
     * Opens the item's first url, or else its source url, in a browser.
     */
    fun openUrl(activity: BaseActivity, item: FeedItem?) {
        // Nothing opens when the item or its source URL is null, even if the item has other URLs;
        // otherwise the first entry of urls wins over sourceURL.
        if (item?.sourceURL != null) {
            val url = item.urls?.firstOrNull() ?: item.sourceURL
            val uri = Uri.parse(url)
            openInBrowser(activity, uri)
        }
    }


    /**
     * Votes on this comment as the current user, sending the vote enum's name, when the comment is
     * on the app's own service and the user has an account there; otherwise the user is asked to
     * log in. The request runs on IO and the results come back on the main thread, where success
     * and failure go to the given callbacks. The subscription is not bound to the activity.
     */
    fun Commentary.voteComment(
        activity: BaseActivity,
        vote: Commentary.CommentVote,
        onFailureToVote: () -> Unit,
        onSuccess: () -> Unit
    ) {
        if (isFlipboardComment()) {
            val service = FlipboardManager.instance
                .flapClient.api.voteItem(
                    id,
                    vote.name
                )
            subscribeIoObserveMain(service)
                .doOnNext(VoteSuccessCallback(onSuccess))
                .doOnError(VoteFailureCallback(onFailureToVote))
                .subscribe()
        } else {
            promptLogin(activity)
        }
    }

    /**
     * Follows the user by name on the app's own service, with the name passed both as the list
     * entry and as the extra argument; the chain is bound to the view through AutoDisposer, and a
     * null name sends nothing.
     */
    fun followAuthor(userName: String?, view: View) {
        if (userName != null) {
            FlipboardManager.instance.flapClient.api.followUser(
                listOf(userName),
                "flipboard", userName
            )
                .subscribeOn(Schedulers.io())
                .compose(AutoDisposer.bindToView(view))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpObserver())
        }
    }

    /**
     * True only when the comment's service resolves to the app's own service and the user holds an
     * account for that service.
     */
    fun Commentary.isFlipboardComment(): Boolean {
        val manager = flipboardManager
        val serviceId = manager.getConfigService(service).id
        return manager.user.getAccount(serviceId) != null &&
                serviceId == "flipboard"
    }

    /**
     * A comment can be reported only if the user is not read-only, the comment is on the app's own
     * service (compared ignoring case), it has an id, and it is not the user's own; a null userid
     * counts as not the user's own.
     */
    @JvmStatic
    fun canReportComment(commentary: Commentary): Boolean {
        //  hide the option to report your comments and comments that are not on the flipboard service.
        val isFlipBoardService = commentary.service != null && commentary.service.equals(
            "flipboard",
            ignoreCase = true
        )
        val isSelfComment = commentary.userid != null &&
                commentary.userid == FlipboardManager.instance
            .user.uid
        return !FlipboardManager.instance
            .user.isReadOnly && isFlipBoardService &&
                commentary.id != null && !isSelfComment
    }

    /**
     * Sets an item as liked or unliked. Requires the parent item's service and the parent item to set
     * the liked state on non-imported items.
     *
     * @param service     The service that the item is being liked on.
     * @param contentItem The item that is being liked.
     * @param newLike     true to like, false to unlike.
     * @param activity    The [BaseActivity] where the item is being viewed from.
     * @param section     The section the item is shown in.
     * @param navFrom
     */
    @JvmStatic
    fun setItemLiked(
        service: ConfigService,
        contentItem: FeedItem,
        newLike: Boolean,
        activity: BaseActivity,
        section: Section,
        navFrom: String
    ) {
        // When the service has a past-tense like title, a new like shows it as an info message on
        // the main thread near the top, a sixth of the content height down, which is 320 px on a
        // 1920 px frame; unlikes show nothing.
        val pastTense = service.pastTenseLikeAlertTitle()
        if (newLike && pastTense != null) {
            FlipboardManager.instance.postOnMainThread {
                val toast = activity.messageHelper
                toast.showInfo(pastTense)
                val mainFrame = activity.contentView
                if (mainFrame != null) {
                    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, mainFrame.height / 6)
                }
            }
        }

        // The callback below is held while the request runs.
        val callbackRef = AtomicReference<ActivityResultObserver>(object : ActivityResultObserver() {
            // Failure is logged as a warning under the logger's tag, with the logger name appended
            // unless it is the main logger, and an error toast names the service and whether it
            // was a like or an unlike.
            override fun notifyFailure(msg: String) {
                val logger = log
                if (logger.isEnabled) {
                    Log.w(
                        if (logger === Logger.main) Logger.tag else Logger.tag + ": " + logger.name,
                        "failed to " + (if (newLike) "like" else "unlike") + " item: " + msg
                    )
                }
                val err = ShareDialogs.likeErrorMessage(
                    activity, service,
                    newLike
                )
                MessageToast.showErrorOnActivity(activity, err)
            }

            override fun hostActivity(): BaseActivity {
                return activity
            }

            // Success is only logged here; the usage event, ad metric and user flag are handled in
            // socialCallback before it forwards to this observer.
            override fun notifySuccess(obj: Map<String, Any>) {
                val logger = log
                if (logger.isEnabled) {
                    Log.i(
                        if (logger === Logger.main) Logger.tag else Logger.tag + ": " + logger.name,
                        "successful " + (if (newLike) "like" else "unlike") +
                                ", obj: " + obj
                    )
                }
            }
        })

        // Mark the item right away; a failed request reverts it.
        val item = contentItem.primaryItem
        // The flag is written on the primary item, the same object likeContentItem reads isLiked
        // from, so a repeated tap sees the new state.
        item.setLiked(newLike)

        // The accounts holder reports to socialCallback. It writes the opposite flag back on
        // failure or service error, then forwards to the logging observer held in callbackRef.
        val socialCallback =
            object : ActivityResultObserver() {
                override fun hostActivity(): BaseActivity {
                    return activity
                }

                override fun notifyFailure(msg1: String) {
                    item.setLiked(!newLike)
                    val callback = callbackRef.get()
                    callback?.notifyFailure(msg1)
                }

                override fun notifyServiceError(service1: String, errorMessage: String) {
                    item.setLiked(!newLike)
                    val callback = callbackRef.get()
                    callback?.notifyServiceError(service1, errorMessage)
                }

                // On success a like or unlike usage event is built for contentItem with its
                // service; for a section item the section's remote id goes in as the method field,
                // and the origin is always set.
                override fun notifySuccess(obj: Map<String, Any>) {
                    val eventAction =
                        if (newLike) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike
                    val shareEventAction =
                        AdTracker.createItemEvent(
                            UsageEvent.EventCategory.item,
                            eventAction,
                            section,
                            contentItem,
                            contentItem.service
                        ).apply {
                            contentItem.takeIf {
                                it.isSection
                            }?.let {
                                set(UsageEvent.CommonEventData.method, it.section?.remoteid)
                            }
                            set(
                                UsageEvent.CommonEventData.nav_from,
                                navFrom
                            )
                        }

                    // The event goes out through submit(true), unlike the plain submit of the
                    // tap_share event. Then come the ad like metric, only for new likes that have
                    // ad metric values, and the user's has-liked flag.
                    shareEventAction.submit(true)
                    val adMetricValues: AdMetricValues? = contentItem.adMetricValues
                    if (newLike && adMetricValues != null) {
                        AdManager.logAdMetricSimple(adMetricValues.getLike(), contentItem.flintAd, true, false)
                    }
                    FlipboardManager.instance.user.setHasLiked(newLike)
                    val callback = callbackRef.get()
                    callback?.notifySuccess(obj)
                }
            }

        // The user session and the primary item go to the accounts holder, so the request targets
        // the same object whose flag was just set.
        val user = FlipboardManager.instance.user
        FlipboardManager.instance.accountsHolder
            .likeItem(user, newLike, section, item, socialCallback)
    }

    /**
     * Posts an item to the magazine.
     *
     * @param activity
     * @param magazine The magazine ([Magazine]) to add to.
     * @param url      The URL to post.
     * @param caption  The caption of the article to post.
     */
    @JvmStatic
    fun postToMagazine(
        activity: BaseActivity,
        magazine: Magazine,
        url: String,
        caption: String
    ) {
        // Posts the URL with the caption to the magazine's service and remote id, naming only the
        // magazine's own target.
        val target = magazine.magazineTarget
        val source = FlipboardManager.instance.flapClient
            .api.composePost(
                caption,
                magazine.service, url, magazine.remoteid,
                listOf(target), null
            )
        // Responses pass through FlapResultMapper. The mapped chain is bound to the activity and
        // shows a cancelable posting progress dialog while it runs.
        val mapped = subscribeIoObserveMain(source)
            .map(FlapResultMapper)
        RxUtils.bindToActivity(mapped, activity).observeOnMainThread()
            .compose(activity.createProgressDialogBuilder().setMessage(StringRes.posting_progress).setCancelable(true).build())
            .doOnNext { flapObjectResult ->
                activity.messageHelper
                    .showInfo(Format.format(activity.getString(StringRes.flipped_into_message), magazine.title))
                // Each emitted result shows the flipped-into message with the magazine title and
                // records that the user has flipped.
                FlipboardManager.instance.user.setHasFlipped(true)
            }
            .doOnComplete { finishWithResult(activity) }
            .doOnError { throwable: Throwable ->
                val errorMessageToDisplay =
                    activity.getString(
                        if (!FlipboardManager.instance.networkManager.isConnected) StringRes.flip_error_offline else StringRes.flip_error_generic
                    )
                // The error text depends on connectivity when the error arrives: offline gives the
                // offline message, anything else the generic one.
                activity.messageHelper.showError(errorMessageToDisplay)
            }
            .subscribe(NoOpObserver())
    }

    /**
     * Ends an activity, sending a confirmation result to the prior activities.
     *
     * @param activity The activity to finish.
     */
    private fun finishWithResult(activity: BaseActivity) {
        // RESULT_OK tells the caller the post went through. This runs only on completion, so after
        // an error the activity stays open with its message.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    @JvmStatic
    fun sendContributorInvite(
        callingActivity: BaseActivity,
        authorDisplayName: String,
        title: String,
        inviteLink: String,
        magazineLink: String,
        remoteId: String,
        toJSONString: String?,
        navFrom: String
    ) {
        // The subject puts the author name and the magazine title into the invite subject string.
        val subject =
            Format.format(
                callingActivity.getString(StringRes.invite_contributor_subject),
                authorDisplayName, title
            )
        // The footer carries the short link. The body fills in the author, the title and each of
        // the two links twice, and then body and footer are joined by three HTML line breaks,
        // which shareText turns into real line breaks.
        var body = Format.format(
            callingActivity.getString(StringRes.invite_contributor_footer),
            "https://short.example/now"
        )
        body = Format.format(
            "%s<BR/><BR/><BR/>%s", Format.format(
                callingActivity.getString(StringRes.invite_contributor_body),
                authorDisplayName,
                title,
                inviteLink,
                inviteLink,
                magazineLink,
                magazineLink
            ), body
        )
        // The tap is logged before the chooser opens, whether or not a target is picked.
        BoardDialogs.logInviteContributor(
            UsageEvent.EventAction.tap_invite_contributor,
            remoteId, toJSONString, inviteLink, navFrom
        )
        // A broadcast PendingIntent to InviteContributorReceiver carries the magazine id, JSON,
        // invite link and origin. With request code 0 and FLAG_UPDATE_CURRENT, a newer invite
        // overwrites the extras of an earlier pending one, and its IntentSender goes to the
        // chooser.
        val shareCallback = PendingIntent.getBroadcast(
            callingActivity,
            0,
            InviteContributorReceiver.createIntent(
                callingActivity,
                remoteId,
                toJSONString,
                inviteLink,
                navFrom
            ),
            PendingIntentUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )

        shareText(
            callingActivity, subject, body,
            shareCallback.intentSender
        )
    }

    /**
     * Builds the preferences key for a share target's use count. Account mixins, which are tagged
     * with an Account, key on their service, for example times_used_compose_svc; system targets
     * key on the activity class name, for example times_used_a.b.ShareActivity.
     */
    private fun getUsageKey(info: IntentPickerSheetView.ActivityInfo): String {
        val tag = info.tag
        val format = if (tag is Account) "compose_" + tag.service else info.componentName.className
        return "times_used_$format"
    }

    /**
     * Increases the usage counter for a given info.
     *
     * @param info the target to increase the counter.
     */
    private fun recordShareUsage(info: IntentPickerSheetView.ActivityInfo) {
        // Reads the count, adds one and writes it back, so 2 becomes 3 and a missing key starts
        // from 0; apply() updates the in-memory value at once and writes to disk in the
        // background.
        val key = getUsageKey(info)
        FlipboardManager.instance.sharedPreferences.edit()
            .putInt(key, FlipboardManager.instance.sharedPreferences.getInt(key, 0) + 1).apply()
    }

    /**
     * Shows the flip dialog for the item, or on the legacy flip UI the add-to-magazine sheet,
     * animating the item view into it.
     */
    private fun showShareOverlay(
        activity: BaseActivity,
        view: View,
        section: Section?,
        item: FeedItem,
        navFrom: String,
        parentView: View,
        windowColor: Int,
        shareDialog: Boolean,
        filter: UsageEvent.Filter?
    ) {
        // Without a source URL nothing can be flipped, so the generic flip error is shown and no
        // overlay opens.
        val articleUrl = item.sourceURL
        if (articleUrl == null) {
            activity.messageHelper.showError(activity.getString(StringRes.flip_error_generic))
            return
        }
        // The setting picks between the flip dialog and the legacy add-to-magazine sheet, which
        // has its own item-to-sheet animation.
        val isLegacyFlipUi: Boolean = FlipboardSettingsFragment.isLegacyFlipUi()
        if (!isLegacyFlipUi) {
            val sectionId = section?.remoteId
            // FlipDialogCallback receives the section id, item, share flag, section and filter for
            // use when the flip dialog reports back.
            val flipCallback = FlipDialogCallback(
                activity, navFrom,
                sectionId, item, shareDialog, section,
                filter
            )
            CreateFlipDialog.newInstance(
                articleUrl, flipCallback, "flipboard",
                itemThumbnail = item.availableImage?.getLargestAvailableUrl(),
                itemTitle = item.strippedTitle,
                flipAttributionAvatar = item.flipAttributionItem?.authorImage?.getLargestAvailableUrl(),
                flipAttributionName = item.flipAttributionItem?.authorDisplayName,
                itemAttributionName = AttributionFormatter.format(
                    activity,
                    item.authorSectionLink?.title ?: item.sourceDomain,
                    item.authorDisplayName
                ),
                fromSectionId = sectionId,
                itemType = item.type,
                itemText = item.plainText ?: item.primaryItem.plainText,
                itemSocialId = item.socialActivityId,
                itemService = item.service,
                dateCreated = item.dateCreated
            ).show(activity.supportFragmentManager, "FlipDialog")
        } else {

            // The legacy sheet gets hideSheet as its dismiss action, and its listener expands the
            // bottom sheet.
            val shareTargetView =
                AddToMagazineSheet(activity, section, item, null, navFrom, { hideSheet(activity) }, shareDialog, filter)
            shareTargetView.setListener {
                expandSheet(activity)
            }

            // The item view is painted with the window color, and its earlier background goes to
            // BottomSheetExpandCallback with the activity and view.
            val prevBackground = view.background
            view.background = ColorDrawable(windowColor)
            activity.bottomSheet.addOnSheetStateChangeListener(
                BottomSheetExpandCallback(
                    activity,
                    view,
                    prevBackground
                )
            )

            // animation info calculations
            val inset = activity.resources.getDimension(Dimens2.sheet_margin)
            // The target box is a third of the content height. heightDiff takes the inset off top
            // and bottom, and the width takes it off both sides. For a 1080 x 1920 content view
            // with a 16 px inset this gives height 640, heightDiff 608 and width 1048.
            val shareTargetViewHeight =
                (activity.contentView.height / 3).toFloat()
            val heightDiff = shareTargetViewHeight - inset * 2
            val shareTargetViewWidth =
                activity.contentView.width - inset * 2
            val changeRatio: Float
            // The dimension that overflows its box more picks the scale, and a view smaller than
            // the box is never enlarged. A 1000 x 800 view gives 1000/1048 = 0.95 against 800/608
            // = 1.32, so height decides; 800 exceeds 608, so changeRatio is 608/800 = 0.76.
            if (view.width / shareTargetViewWidth > view.height / heightDiff) {
                if (view.width < shareTargetViewWidth) changeRatio =
                    1f else changeRatio =
                    shareTargetViewWidth / view.width
            } else {
                if (view.height < heightDiff) changeRatio =
                    1f else changeRatio =
                    heightDiff / view.height
            }
            // The view's top-left corner in content-view coordinates, from which its current
            // center is found.
            val viewLeftTopCoords = DisplayUtils.getLocationInView(
                view,
                activity.contentView, null
            )
            val viewCenterXOnCurrentScreen =
                viewLeftTopCoords[0] + view.width / 2f
            val viewCenterYOnCurrentScreen =
                viewLeftTopCoords[1] + view.height / 2f
            // The target center sits in the middle of the inset box, (1048/2 + 16, 608/2 + 16) =
            // (540, 320) in the example; each translation is that target minus the current center.
            val viewTargetCenterXOnTargetScreen =
                shareTargetViewWidth / 2f + inset
            val viewTargetCenterYOnTargetScreen =
                heightDiff / 2f + inset
            val viewTargetTranslationXToReachXPos =
                viewTargetCenterXOnTargetScreen - viewCenterXOnCurrentScreen
            val viewTargetTranslationYToReachYPos =
                viewTargetCenterYOnTargetScreen - viewCenterYOnCurrentScreen


            //views of the content that don't contain the animated view
            val siblingViews =
                if (activity.contentView !== view) DisplayUtils.viewsNotContainingView(
                    view,
                    activity.contentView
                ) else ArrayList()
            // When the view is not the content view itself, clipping is turned off from the view
            // up to the content view, so the moved and scaled view can draw outside its parents.
            if (activity.contentView !== view) {
                DisplayUtils.setClipChildrenUpTo(view, activity.contentView, false)
            }

            // hardware layers for the views while the sheet animates
            for (siblingView in siblingViews) {
                // BottomSheetSlideCallback receives the same sibling list, together with the view
                // and activity, once the sheet is dismissed.
                siblingView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            // The peek translation is set to 0 here, unlike the half height used by
            // showShareSheet.
            activity.bottomSheet.peekSheetTranslation = 0f
            activity.bottomSheet.addOnSheetDismissedListener(
                BottomSheetSlideCallback(
                    activity,
                    view,
                    siblingViews
                )
            )


            // apply background gradient animations
            val parentBackground = parentView.background
            // The fade starts from the parent's color if its background is a plain ColorDrawable,
            // and otherwise from 0, which is fully transparent black.
            val fadedInitialColor =
                if (parentBackground is ColorDrawable) parentBackground.color else 0
            val dominantColor = item.availableImage?.dominantColors?.getOrNull(0)
            // The fade ends at the image's first dominant color blended with the tint, or at the
            // default sheet background when the image has no dominant colors.
            val fadedFinalColor =
                if (dominantColor != null) DisplayUtils.blendColors(
                    getColorCompat(activity, Dimens.dominant_color_tint),
                    dominantColor
                ) else getColorCompat(activity, Dimens.default_sheet_background)
            // The parent gets a fresh ColorDrawable, which ColorAnimationCallback receives along
            // with the evaluator, both end colors, changeRatio, the translations and the sibling
            // views.
            val initialDrawable = ColorDrawable(fadedInitialColor)
            parentView.background = initialDrawable
            val evaluator = ArgbEvaluator()
            activity.bottomSheet.showWithSheetView(
                shareTargetView.view,
                ColorAnimationCallback(
                    changeRatio,
                    view,
                    viewTargetTranslationXToReachXPos,
                    viewTargetTranslationYToReachYPos,
                    siblingViews,
                    initialDrawable,
                    evaluator,
                    fadedInitialColor,
                    fadedFinalColor
                )
            )
        }
    }

    /**
     * Runs the share action of the item's service, or lets the user choose when there are several.
     */
    fun showShareChooser(
        act: BaseActivity, section: Section, item: FeedItem,
        navFrom: String
    ) {
        // The service is looked up from the item's service name, and its primary share button
        // title decides whether any share action exists.
        val service = flipboardManager.getConfigService(item.service)
        val primaryAction: MutableList<String> = ArrayList<String>()
        val primaryActionCallbacks: MutableList<DialogInterface.OnClickListener> =
            ArrayList<DialogInterface.OnClickListener>()
        val observer = ShareCallback(
            item, section, service, navFrom,
            act
        )
        // A null title means the service offers no share action, so the call ends without a dialog
        // or request.
        val removeButtonTitle = service.primaryShareButtonTitle()
        if (removeButtonTitle != null) {
            primaryAction.add(removeButtonTitle)
            primaryActionCallbacks.add(DialogInterface.OnClickListener { di: DialogInterface?, which: Int ->
                confirmRemoveItem(
                    section, item, observer, di,
                    which
                )
            })
        }
        // A single action runs straight away with a null dialog interface and index 0; the option
        // dialog is only for more than one action.
        if (primaryActionCallbacks.size == 1) {
            primaryActionCallbacks[0].onClick(null, 0)
        } else if (primaryAction.size > 1) {
            val dialog = OptionsDialogFragment()
            dialog.setItems(primaryAction.toTypedArray<CharSequence>())
            dialog.setListener(ChooserDialogListener(primaryActionCallbacks))
            dialog.show(act.supportFragmentManager, "choose")
        }
    }

    /**
     * Removes the item from the magazine section on the server and from the section's local list.
     */
    fun removeItem(
        item: FeedItem, section: Section, navMethod: UsageEvent.MethodEventData,
        navFrom: String
    ) {
        // The server removal and the local removal start together, so the section drops the item
        // at once without waiting for CoverCallback.
        SectionItemActions.removeItemFromMagazine(section, item, CoverCallback(section, navMethod, navFrom))
        section.removeItem(item)
    }

    fun saveItemToSection(activity: BaseActivity, item: FeedItem, section: Section) {
        // Adds the item to the magazine section, with the result going to a MagazineRemoveCallback
        // built for the same section, item and activity.
        SectionItemActions.addItemToMagazine(section, item, MagazineRemoveCallback(section, item, activity))
    }

    fun shareSection(
        activity: BaseActivity, section: Section, navFrom: String,
        filter: UsageEvent.Filter?, titleRes: Int
    ) {
        val title = section.title
        // A FeedItem of type section is built from the section so the share sheet can handle it
        // like any item, and showShareSheet then counts the tap under the section category.
        val item = FeedItem()
        item.type = "section"
        // Sections with an nglFeedConfig share as a bundle and others keep their feed type; the
        // description prefers the config's header description over the section info.
        item.feedType =
            if (section.nglFeedConfig != null) "bundle" else section.feedType
        item.title = title
        item.description = section.nglFeedConfig?.headerDescription
            ?: section.info.description
        val sourceUrl = section.meta.sourceURL
        // With a source URL the sheet opens right away. Without one the section link is shortened
        // first, and SectionShareUrlConsumer receives the item and the sheet arguments; that chain
        // is bound to the activity.
        if (sourceUrl != null) {
            item.sourceURL = sourceUrl
            showShareSheet(
                activity, item, section, navFrom, filter, titleRes
            )
        } else {
            val task = FlipboardManager.instance.flapClient.shortenSection(activity, section.remoteId, title,
                section.imageUrl, false, null)
                .doOnNext(SectionShareUrlConsumer(item, activity, section, navFrom, filter, titleRes))
            RxUtils.bindToActivity(task, activity).subscribe(NoOpObserver())
        }
    }

    /**
     * Generic login prompt, used by voteComment when the user has no account on the app's own
     * service; SocialCardDialogListener handles the buttons.
     */
    fun promptLogin(activity: BaseActivity) {
        val dialog = OptionsDialogFragment()
        dialog.setTitle(StringRes.login_prompt_title)
        dialog.setMessage(StringRes.login_prompt_message)
        dialog.setNegativeButtonText(StringRes.cancel_button)
        dialog.setPositiveButtonText(StringRes.ok_button)
        dialog.setListener(SocialCardDialogListener(activity))
        dialog.show(activity.supportFragmentManager, "login")
    }


    /**
     * Confirms muting the profile named by the link, and SectionLinkDialogListener receives that
     * link; the dialog is shown only through showIfAlive.
     */
    fun showMuteProfileDialog(
        activity: BaseActivity,
        profileSectionLink: FeedSectionLink
    ) {
        val dialog = OptionsDialogFragment()
        dialog.setTitle(StringRes.mute_profile_title)
        dialog.setMessage(
            Format.format(
                activity.resources.getString(StringRes.mute_profile_message),
                profileSectionLink.title
            )
        )
        dialog.setNegativeButtonText(StringRes.cancel_button)
        dialog.setPositiveButtonText(StringRes.mute_button)
        dialog.setListener(SectionLinkDialogListener(profileSectionLink))
        dialog.showIfAlive(
            activity,
            "mute_profile"
        )
    }

    /**
     * Flips the local blocked state of the section.
     */
    private fun toggleSectionBlocked(section: Section) {
        // Runs only after a block or unblock request completes, so a failed request leaves the
        // local flag unchanged.
        section.isBlocked = !section.isBlocked
    }

    /**
     * Shares an item through the flip flow: briefing mode gets its own sheet, logged-out users are
     * asked to log in first, otherwise the share overlay or the share activity is shown.
     */
    @JvmStatic
    fun shareItem(
        activity: BaseActivity,
        view: View?,
        section: Section?,
        rootItem: FeedItem,
        navFrom: String,
        loginSource: String?,
        targetView: View? = null,
        backgroundColorAttr: Int = 0,
        shareDialog: Boolean = false,
        dismissAfter: Boolean = true,
        filter: UsageEvent.Filter? = null
    ) {
        // The flip tap event is sent only when dismissAfter is true; the retry after login passes
        // false, so a single tap is counted once.
        if (dismissAfter) {
            AdTracker.createFlipTapEvent(section?.feedType, navFrom).submit()
        }
        // Briefing mode has its own flip flow and skips the login check entirely.
        if (FlipboardManager.instance.user.isBriefingMode) {
            BriefingNavigator.shareItem(
                activity, rootItem, view, targetView, navFrom,
                "briefing_plus_flip"
            )
        } else if (AccountState.isLoggedOut()) {
            AccountLoginActivity.startLogin(
                activity, navFrom,
                LoginOrigin(loginSource), onResult = { loginResult ->
                    if (loginResult.isSuccessful) {
                        shareItem(
                            activity,
                            view,
                            section,
                            rootItem,
                            navFrom,
                            loginSource,
                            dismissAfter = false
                        )
                    }
                }
            )
        } else {
            // The overlay needs a resumed activity and a view inside a View parent; the view!!
            // below holds because a non-null parent implies a non-null view.
            val parent = view?.parent
            val parentContainer = if (parent is View) parent else null
            if ((activity.isResumed() && parentContainer != null)) {
                // A zero backgroundColorAttr means the default share background attribute; the
                // overlay fades targetView's background, or the view's parent when no target is
                // given.
                val color = getThemeColor(
                    activity,
                    if (backgroundColorAttr == 0) Colors.share_background else backgroundColorAttr
                )
                showShareOverlay(activity, view!!, section, rootItem, navFrom, targetView ?: parentContainer, color, shareDialog, filter)
            } else {
                // Otherwise the primary item's source URL opens in ShareActivity, and an item
                // without one is not shared at all.
                val primary = rootItem.primaryItem
                val sourceUrl = primary.sourceURL
                if (sourceUrl != null) {
                    shareUrl(activity, sourceUrl, section, navFrom)
                }
            }
        }
    }

    @JvmStatic
    fun shareUrl(activity: BaseActivity, url: String, section: Section?, navFrom: String) {
        // ShareActivity gets the URL as EXTRA_TEXT and the origin for usage tracking, plus the
        // section id when a section is known.
        val intent = Intent(activity, ShareActivity::class.java)
        intent.putExtra(Intent.EXTRA_TEXT, url)
        if (section != null) {
            intent.putExtra("extra_section_id", section.remoteId)
        }
        intent.putExtra("flipboard.extra.navigating.from", navFrom)
        activity.startActivity(intent)
    }


    /**
     * Offers to follow the author of a newly liked item, either through a timed snackbar with a
     * follow action or through the follow prompt from CommentsLauncher, depending on a config
     * flag.
     */
    @SuppressLint("ShowToast", "WrongConstant")
    private fun promptAuthorContact(
        activity: BaseActivity,
        item: FeedItem,
        view: View
    ) {
        val contactAuthorPromptEnabled: Boolean
        // Items from third-party services never prompt.
        if (item.isFromThirdPartyService) {
            return
        }
        // Falls back to the author link of the primary item
        val itemAuthorFeedSectionLink: FeedSectionLink?
        val authorSectionLink = item.authorSectionLink
        if (authorSectionLink != null) {
            itemAuthorFeedSectionLink = authorSectionLink
        } else {
            val primaryItem = item.primaryItem
            itemAuthorFeedSectionLink = primaryItem.authorSectionLink
        }
        if (itemAuthorFeedSectionLink != null) {
            val user = FlipboardManager.instance.user
            // The author's section is looked up for the user, and the prompt appears only when
            // that section can be followed and is not followed yet.
            val itemAuthorSection = user.findSection(itemAuthorFeedSectionLink)
            val hasShared = itemAuthorSection.isFollowable(user)
            if (hasShared && !itemAuthorSection.isFollowing) {
                // Snackbar.make throws IllegalArgumentException when the view has no suitable
                // parent to attach to; that case is reported with the activity's resumed state
                // instead of ending the like with a crash.
                try {
                    // When the config flag read here is true the snackbar is shown; when false,
                    // CommentsLauncher's follow prompt is shown instead.
                    contactAuthorPromptEnabled = ConfigSettingStore.getConfig().disableUserCommsApi
                    if (contactAuthorPromptEnabled) {
                        val actionTaken = Ref.BooleanRef()
                        val start = System.currentTimeMillis()
                        // A custom duration in milliseconds, 4.5 seconds; Snackbar accepts it,
                        // though lint expects a LENGTH constant, which is why WrongConstant is
                        // suppressed.
                        val duration = 4500
                        val snackbar = Snackbar.make(
                            view,
                            activity.getString(
                                StringRes.follow_author_prompt,
                                itemAuthorFeedSectionLink.title
                            ),
                            duration
                        ).setAction(
                            activity.getString(StringRes.follow_button)
                        ) {
                            onContactAuthorClick(
                                user,
                                itemAuthorSection,
                                activity,
                                itemAuthorFeedSectionLink,
                                actionTaken,
                                it
                            )
                        }
                        // SnackbarTimingCallback receives the show time and the same BooleanRef
                        // that the follow action sets.
                        snackbar.addCallback(SnackbarTimingCallback(start, actionTaken))
                        snackbar.show()
                        // An enter event for the user-comm snackbar records that the like-feedback
                        // prompt was shown.
                        val event = UsageEvent.create(
                            UsageEvent.EventAction.enter,
                            UsageEvent.EventCategory.user_comm
                        )
                        event.set(
                            UsageEvent.CommonEventData.type,
                            UsageEvent.EventDataType.direct_response
                        )
                        event.set(
                            UsageEvent.CommonEventData.display_style,
                            UsageEvent.DisplayStyle.snackbar
                        )
                        event.set(
                            UsageEvent.CommonEventData.item_type,
                            UsageEvent.ItemType.like_feedback_snackbar
                        )
                        event.submit()
                    } else {
                        CommentsLauncher.showFollowPrompt(
                            activity,
                            view,
                            itemAuthorFeedSectionLink
                        )
                    }
                } catch (ex: IllegalArgumentException) {
                    ErrorReporter.report(
                        ex,
                        "activity active: " + activity.isResumed()
                    )
                }
            }
        }
    }

    /**
     * Follows the author section with snackbar as origin and confirms with a short snackbar naming
     * the author. It then sets actionTaken, the flag shared with SnackbarTimingCallback.
     */
    private fun onContactAuthorClick(
        user: UserSession2,
        author: Section,
        activity: BaseActivity,
        link: FeedSectionLink,
        actionTaken: Ref.BooleanRef,
        view: View
    ) {
        user.followSectionAsync(
            author, true, true,
            "snackbar",
            null,
            null, null, null
        )
        SnackbarUtil.showSnackbar(
            view,
            activity.getString(
                StringRes.author_followed_message,
                link.title
            ),
            Snackbar.LENGTH_SHORT
        )
        actionTaken.element = true
    }

    private fun compareShareTargets(
        left: IntentPickerSheetView.ActivityInfo,
        right: IntentPickerSheetView.ActivityInfo
    ): Int {
        // Counts come from the keys that recordShareUsage increments, and a target that was never
        // used reads as 0.
        val timesUsedA = FlipboardManager.instance.sharedPreferences.getInt(
            getUsageKey(
                left
            ), 0
        )
        val timesUsedB = FlipboardManager.instance.sharedPreferences.getInt(
            getUsageKey(
                right
            ), 0
        )
        // if no ranking exists, or both are used equally often, just sort alphabetically
        return if ((timesUsedA <= 0L) && (timesUsedB <= 0L) || timesUsedA == timesUsedB) {
            // Equal counts, including two unused targets, sort by label; otherwise the larger
            // count comes first. Counts 3 and 0 give -1, so the used target leads, while 2 and 2
            // fall back to labels.
            left.label.compareTo(right.label)
        } else if (timesUsedA > timesUsedB) -1 else 1
    }

    /**
     * Filters out a list of packages of which share targets should be hidden.
     *
     * @param packagesToHide package names whose share targets are hidden
     * @param shareTarget    the share target to check for
     * @return true if its package name is not within the list of packages to hide
     */
    private fun isPackageAllowed(
        packagesToHide: ArrayList<String>,
        shareTarget: IntentPickerSheetView.ActivityInfo
    ): Boolean {
        return !packagesToHide.contains(shareTarget.componentName.packageName)
    }

    private fun onShareTargetChosen(item: FeedItem, section: Section?, intent: Intent, lActivity: BaseActivity, navFrom: String, disableEntireScreenDependsIfShare: Boolean, filter: UsageEvent.Filter?, sInfo: IntentPickerSheetView.ActivityInfo) {


        // The pick counts toward the target's rank first, even if the share then fails for a
        // missing URL.
        recordShareUsage(sInfo)
        var urlDirectLink = item.sourceURL

        if (!TextUtils.isEmpty(urlDirectLink)) {
            // Only section items linking to the own site get tracking parameters; a section whose
            // remote id starts with auth/, in any case, is tagged curator_share instead of share.
            if (item.isSection && urlDirectLink != null && urlDirectLink.contains("news.example")) {
                val isCrossCurateSectionShare =
                    section?.remoteId?.startsWith("auth/", true) ?: false

                val u = urlDirectLink.toHttpUrlOrNull()
                val taggedUrl = u?.newBuilder()?.setQueryParameter("from", "share")
                    ?.setQueryParameter("utm_source", "flipboard")?.setQueryParameter(
                        "utm_medium",
                        if (isCrossCurateSectionShare) "curator_share" else "share"
                    )?.toString()
                if (taggedUrl != null) {
                    urlDirectLink = taggedUrl
                }
                // The tagged link is written back to the item, so later shares of the same item
                // object start from it; replacing values keeps the parameters from piling up.
                item.sourceURL = urlDirectLink
            }
            // The concrete intent aims the send at the chosen activity. A cancelable,
            // outside-touchable progress dialog covers the share, and errors go to
            // ShareResultCallback.
            ShareHelper.shareToIntent(
                lActivity,
                section,
                item, sInfo.getConcreteIntent(intent), navFrom,
                disableEntireScreenDependsIfShare, filter
            ).compose(lActivity.createProgressDialogBuilder().setCancelable(true).setOutsideTouchable(true).build()).doOnError(
                ShareResultCallback(lActivity)
            ).subscribe(NoOpObserver())
        } else {
            // An empty or null source URL cannot be shared, so the user sees an error and the item
            // is reported with its origin.
            MessageToast.showErrorOnActivity(
                lActivity,
                lActivity.getString(StringRes.share_missing_url_error)
            )

            ErrorReporter.report(
                IllegalArgumentException("Source URL is null when trying to share"),
                "Opened from " + navFrom + "\n\n" + ItemDebugger.describe(item)
            )
        }
        // The ad share metric is logged whether or not the share itself went ahead.
        val ad: Ad? = item.flintAd
        val adMetricValues: AdMetricValues? = item.metricValues
        if (ad != null && adMetricValues != null && adMetricValues.getShare() != null) {
            AdManager.logAdMetricSimple(adMetricValues.getShare(), ad, true, false)
        }

        // The sheet closes in every case once a target is picked.
        lActivity.bottomSheet.dismissSheet()
    }

    fun showFlagCommentDialog(
        comment: Commentary,
        section: Section,
        item: FeedItem,
        supportFragmentManager: FragmentManager,
        onFlagCommentListener: OnFlagCommentListener,
        view: View
    ) {
        // Confirms flagging a comment; FlagCommentDialogListener receives the comment, section,
        // item, view and listener for the positive choice.
        val dialog = OptionsDialogFragment()
        dialog.setTitle(StringRes.report_title)
        dialog.setMessage(StringRes.report_message)
        dialog.setNegativeButtonText(StringRes.cancel_button)
        dialog.setPositiveButtonText(StringRes.flag_button)
        dialog.setListener(FlagCommentDialogListener(comment, section, item, view, onFlagCommentListener))
        dialog.show(supportFragmentManager, "flag_comment")
    }

    fun reportComment(comment: Commentary, section: Section, item: FeedItem, view: View) {
        // Flags the comment with the reason reportComment on IO, bound to the view, then mutes its
        // author locally at once without waiting for the flag result.
        val flapClient = FlipboardManager.instance.flapClient
        val id = comment.id
        val userid = comment.userid
        flapClient.flagComment(section, item, id, userid, "reportComment")
            .subscribeOn(Schedulers.io())
            .compose(AutoDisposer.bindToView(view))
            .subscribe(NoOpObserver())
        muteCommentAuthor(comment)
    }

    fun reportCommentByIds(
        commentId: String?,
        authorUsername: String?,
        authorID: String?,
        authorDisplayName: String?,
        section: Section,
        item: FeedItem,
        view: View
    ) {
        // Both the comment id and the author id are required; without either nothing is flagged or
        // muted. The author is muted on the default service.
        if (commentId != null && authorID != null) {
            FlipboardManager.instance.flapClient.flagComment(section, item, commentId, authorID, "reportComment")
                .subscribeOn(Schedulers.io())
                .compose(AutoDisposer.bindToView(view))
                .subscribe(NoOpObserver())
            muteAuthor(authorUsername, authorID, authorDisplayName)
        }
    }

    fun shareSectionUrl(activity: BaseActivity, section: Section, navFrom: String, titleRes: Int) {
        // Shortens the section link and hands it to SectionShareLinkConsumer with the section,
        // activity, origin and title; unlike shareSection, this chain is not bound to the
        // activity.
        FlipboardManager.instance.flapClient.shortenSection(activity, section.remoteId, section.title, section.imageUrl, false, null)
            .doOnNext(SectionShareLinkConsumer(section, activity, navFrom, titleRes))
            .subscribe(NoOpObserver())
    }

    /**
     * Callback for a comment flagged through showFlagCommentDialog, passed on to
     * FlagCommentDialogListener.
     */
    interface OnFlagCommentListener {
        fun onCommentFlagged()
    }

    /**
     * Dialogs and requests for flagging items and reporting users, each behind a confirmation
     * dialog.
     */
    object ReportHelper {
        /**
         * Sends the report for the user in the context of the section, then mutes the user locally
         * right away on the app's own service; the username falls back to the section title.
         */
        private fun reportUser(authorID: String, section: Section, activity: BaseActivity, username: String?) {
            // ReportUserResultConsumer sees each response, completion shows the user-reported
            // message, and errors go to ReportUserErrorConsumer for the activity.
            FlipboardManager.instance.flapClient.api.reportUser(authorID, section.remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ReportUserResultConsumer)
                .doOnComplete { showUserReportedMessage(activity) }
                .doOnError(ReportUserErrorConsumer(activity))
                .subscribe(NoOpObserver())
            val author = UserState.MutedAuthor()
            author.authorID = authorID
            author.authorUsername = username ?: section.title
            author.serviceName = "flipboard"
            FlipboardManager.instance.user.addMutedAuthors(listOf(author))
        }

        private fun showUserReportedMessage(activity: BaseActivity) {
            SnackbarUtil.showMessage(activity.contentView, activity, StringRes.user_reported_message, null)
        }

        fun showFlagItemDialog(
            activity: BaseActivity,
            section: Section,
            item: FeedItem,
            type: String?,
            removeOnFlag: Boolean,
            listener: View.OnClickListener?,
            listener1: View.OnClickListener?
        ) {
            // Confirms flagging an item; FlagItemDialogListener receives whether to remove the
            // item on flag, the type and both click listeners.
            val dialog = OptionsDialogFragment()
            dialog.setTitle(StringRes.flag_item_title)
            dialog.setMessage(StringRes.flag_item_message)
            dialog.setNegativeButtonText(StringRes.cancel_button)
            dialog.setPositiveButtonText(StringRes.flag_button)
            dialog.setListener(FlagItemDialogListener(removeOnFlag, item, section, type, listener, listener1))
            dialog.show(activity.supportFragmentManager, "flag")
        }

        fun showReportUserDialog(activity: BaseActivity, userId: String, username: String?, section: Section) {
            val dialog = OptionsDialogFragment()
            dialog.setTitle(StringRes.report_title)
            dialog.setMessage(activity.resources.getString(StringRes.report_message))
            dialog.setNegativeButtonText(StringRes.cancel_button)
            dialog.setPositiveButtonText(StringRes.flag_button)
            // The report is sent only from the positive button, and cancelling does nothing.
            dialog.setListener(object : DialogListenerAdapter() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    reportUser(userId, section, activity, username)
                }
            })
            dialog.show(activity.supportFragmentManager, "report_user_confirmation_dialog")
        }
    }

    /**
     * Called by showServiceLogin after a RESULT_OK return from a service login, with whether an
     * account now exists for that service.
     */
    interface LoginObserver {
        fun onLoginResult(loggedIn: Boolean, service: ConfigService)
    }
}
