/*
 * Shows the dialogs that can follow an app launch, adds the default first-launch topics to the
 * user, and builds and submits the first-launch usage events. Launch dialogs, and their positive
 * buttons, all end in a delayed compatibility check. That check goes through a shared pending flag
 * and through timestamps in preferences, which limit how often the warning appears. The tracking
 * methods share one rule for each event. Passing proceed as true sets nav_from to "continue", and
 * the method is worked out from the user's state by signUpMethod. After a successful login,
 * trackExit reads the pending section, page and referrer from FirstLaunchService and then clears
 * them.
 */
package ads

import android.text.format.DateUtils
import androidx.fragment.app.DialogFragment
import app.dialog.DialogListenerAdapter
import app.dialog.OptionsDialogFragment
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import flipboard.activities.BaseActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.StringRes
import login.FirstLaunchService

/**
 * Helper object that encapsulates the logic for tracking the usage events related to
 * first-launch.
 */
object FirstLaunchTracker {

    // Whether a delayed compatibility check is pending
    private var dialogShowing = false

    // show a warning at most once a week per key and at most once a day overall
    private fun shouldShowWarning(key: String): Boolean {
        // One timestamp is used both for the checks and for the stored values, so what gets saved
        // matches what was compared. This local key shadows the parameter, so "compat" is stored
        // as "warned_compat".
        val time = System.currentTimeMillis()

        // don't warn the user about this way too often
        val key = "warned_$key"
        val lastWarned = FlipboardManager.instance.prefs.getLong(key, 0)
        val maxInterval = DateUtils.WEEK_IN_MILLIS
        // A stored value of 0 means the key was never warned. For example, if it was warned 3 days
        // ago, 3 days is less than a week, so this returns false before the shared cooldown is
        // read.
        if (lastWarned > 0 && time < lastWarned + maxInterval) {
            // warn just once in a while
            return false
        }

        // cooldown shared by all warnings
        val coolDownKey = "warned_last"
        val lastAnyWarned = FlipboardManager.instance.prefs.getLong(coolDownKey, 0)
        // A key that is past its week can still be held back by another key's warning. For
        // example, if "compat" was warned 8 days ago but any warning was shown 5 hours ago, this
        // returns false.
        if (lastAnyWarned > 0 && time < lastAnyWarned + DateUtils.DAY_IN_MILLIS) {
            // warn just once a day
            return false
        }

        // Both timestamps are written only on the path that returns true, so a blocked check never
        // pushes either window forward.
        val prefs = FlipboardManager.instance.prefs.edit()
        prefs.putLong(coolDownKey, time)
        prefs.putLong(key, time)
        prefs.apply()

        // warn
        return true
    }

    private fun scheduleDialogCheck(activity: BaseActivity, initialDelayMs: Long) {
        // Only one delayed check is pending at a time. Calls made while one is queued are dropped,
        // not rescheduled.
        if (dialogShowing) {
            return
        }
        dialogShowing = true
        FlipboardManager.instance .postDelayedFunction(initialDelayMs) {
            // When the delay ends the flag is cleared so a later call can schedule again.
            dialogShowing = false
            if (!activity.isResumed) {
                dialogShowing = false
            }
            // Incompatibility with app?
            else if (!FlipboardManager.instance.isAppActive && shouldShowWarning("compat")) {
                val f = OptionsDialogFragment()
                f.setPositiveButtonText(StringRes.OK)
                f.setMessage(StringRes.INCOMPATIBLE_MESSAGE)
                f.show(activity.supportFragmentManager, "incompatible")
            }
        }
    }


    @JvmStatic
    fun showLaunchDialogs(flipboardActivity: BaseActivity) {
        // The branches are exclusive, and the invite extra wins over the smartlink flag. Each path
        // ends by scheduling the check: right away with a 1500 ms delay, or after the dialog's
        // positive click with a 300 ms delay.
        val intent = flipboardActivity.intent
        // Invite dialog requested by the launching intent
        if (intent.getBooleanExtra("extra_show_invite_dialog", false)) {
            // The extra is removed from the activity's intent, so another call on the same
            // activity does not show the invite again.
            intent.removeExtra("extra_show_invite_dialog")

            val f = OptionsDialogFragment()
            f.setTitle(StringRes.INVITE_TITLE)
            f.setMessage(StringRes.INVITE_MESSAGE)
            f.setPositiveButtonText(StringRes.OK)
            // The dialog cannot be dismissed by touching outside it, so tapping the positive
            // button is the way to reach the scheduled check.
            f.setCancelableOnTouchOutside(false)
            f.setListener(object : DialogListenerAdapter() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    scheduleDialogCheck(flipboardActivity, 300)
                }
            })
            f.show(flipboardActivity.supportFragmentManager, "account_required")
        } else if (FlipboardManager.instance.prefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            // Remove flag so that the message is shown only once
            val prefsEditor = FlipboardManager.instance.prefs.edit()
            prefsEditor.remove("show_firstlaunch_smartlink_message")
            prefsEditor.apply()

            val f = OptionsDialogFragment()
            f.setTitle(StringRes.SMARTLINK_TITLE)
            f.setMessage(StringRes.SMARTLINK_MESSAGE)
            f.setPositiveButtonText(StringRes.OK)
            f.setCancelableOnTouchOutside(false)
            f.setListener(object : DialogListenerAdapter() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    scheduleDialogCheck(flipboardActivity, 300)
                }
            })
            f.show(flipboardActivity.supportFragmentManager, "smartlink_message")
            // Start timer for detecting incompatibility with app state
        } else {
            scheduleDialogCheck(flipboardActivity, 1500)
        }
    }

    fun addDefaultTopics() {
        val config = FirstLaunchService.config
        // Nothing is added when either the config or its default list is null.
        val defaultSections = config?.TopicPickerDefaultSections
                ?: return

        val user = FlipboardManager.instance .user
        val count = defaultSections.size
        // Every entry goes in with the same -2 position. The flag after it is true only for the
        // last index: with 3 sections, only index 2 gets true.
        defaultSections.forEachIndexed { index, it ->
            user.addSectionAt(
                    Section(
                            it,
                            it.title
                    ), -2, true,
                    index == count - 1,
                    "firstlaunch", null, null
            )
        }
    }

    /**
     * Returns true when the dialog was shown, so the caller can stop the step that needs the
     * network. It returns false, and shows nothing, when connected.
     */
    fun showNoNetworkDialog(flipboardActivity: BaseActivity): Boolean {
        if (!FlipboardManager.instance.networkManager .isConnected) {
            val f = OptionsDialogFragment()
            f.setTitle(StringRes.NO_NETWORK_TITLE)
            f.setMessage(StringRes.NO_NETWORK_MESSAGE)
            f.setPositiveButtonText(StringRes.OK)
            f.show(flipboardActivity.supportFragmentManager, "no_network")
            return true
        }
        return false
    }

    fun createFirstLaunchEvent(action: UsageEvent.EventAction): UsageEvent {
        // The event is only built here, never submitted. The caller adds fields and submits it.
        val event = UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.category_selector)
        event.set(UsageEvent.CommonEventData.method, signUpMethod)
        event.set(UsageEvent.CommonEventData.nav_from, if (UserStatus.isCarouselVisible())
            "home_carousel"
        else
            "firstlaunch"
        )
        return event
    }

    val signUpMethod : UsageEvent.MethodEventData
        get() {
            val user = FlipboardManager.instance.user
            // A user with a uid who is logged out counts as anonymous_user, and one who is not
            // logged out counts as existing_user. Without a uid, the result is unknown.
            when {
                user.isUidSet -> {
                    if (user.isLoggedOut) return UsageEvent.MethodEventData.anonymous_user else return UsageEvent.MethodEventData.existing_user
                }
                else -> {
                    return UsageEvent.MethodEventData.unknown
                }
            }
        }

    fun trackEnter(proceed  : Boolean, page: String, navFrom : String, usageCategory: UsageEvent.EventCategory) {
        val event = UsageEvent.create(UsageEvent.EventAction.enter, usageCategory)
        event.set(UsageEvent.CommonEventData.nav_from, if (proceed) "continue" else navFrom)
        event.set(UsageEvent.CommonEventData.method, if (proceed) UsageEvent.MethodEventData.unknown else signUpMethod)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        event.set(UsageEvent.CommonEventData.url, page)
        event.submit(true)
    }

    fun trackExit(proceed: Boolean, usageCategory: UsageEvent.EventCategory, page : String,
                  navFrom : String, signInMethod : SignInHelper.SignInMethod?, isLogin: Boolean,
                  credential : SignInHelper.UserCredential?, success : Int) {
        val event = UsageEvent.create(UsageEvent.EventAction.exit, usageCategory)
        event.set(UsageEvent.CommonEventData.nav_from, if (proceed) "continue" else navFrom)
        var methodEventData: UsageEvent.MethodEventData
        // A success of 0 keeps the pre-sign-in method. Any other value is treated as a finished
        // sign-in: login gives existing_user and sign-up gives new_user. The Smart Lock, login and
        // Adjust extras below check for exactly 1.
        if (success == 0) {
            methodEventData = if (proceed) UsageEvent.MethodEventData.unknown else signUpMethod
        }else{
            methodEventData = if (isLogin) UsageEvent.MethodEventData.existing_user else UsageEvent.MethodEventData.new_user
        }
        event.set<Any>(UsageEvent.CommonEventData.method, methodEventData)
        event.set<Any>(UsageEvent.CommonEventData.target_id, signInMethod)
        event.set<Any>(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        event.set<Any>(UsageEvent.CommonEventData.success, success)
        if (success == 1 && credential != null && credential.hasSmartLock()) {
            event.set<Any>(UsageEvent.CommonEventData.partner_id, "smartlock")
            event.set<Any>(UsageEvent.CommonEventData.item_type, if (credential.isSavedCredential) "saved_credential" else "sign_in_hint")
        }
        // The url field is first set to the page. On a successful login it is overwritten by
        // FirstLaunchService.pageUrl when that value is not null.
        val url = UsageEvent.CommonEventData.url
        event.set<Any>(url, page)
        if (success == 1 && isLogin) {
            val service = FirstLaunchService
            val sectionID = service.sectionId
            if (sectionID != null) {
                event.set<Any>(UsageEvent.CommonEventData.section_id, sectionID)
            }
            val winUrl = service.pageUrl
            if (winUrl != null) {
                event.set<Any>(url, winUrl)
            }
            val refer_url = service.referUrl
            if (refer_url != null) {
                event.set<Any>(UsageEvent.CommonEventData.refer_url, refer_url)
            }
            // The four pending values are cleared only after a successful login, so they go out
            // with at most one exit event. partnerId is cleared here too, although this event
            // never reads it.
            service.sectionId = null
            service.pageUrl = null
            service.referUrl = null
            service.partnerId = null
        }
        event.submit()

        // Only a successful sign-up that is not a login is reported to Adjust. This happens after
        // the usage event has been submitted.
        if (!isLogin && success == 1) {
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
        }
    }

    fun trackTapAction(proceed: Boolean, usageCategory: UsageEvent.EventCategory, navFrom : String, signInMethod: SignInHelper.SignInMethod) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, usageCategory)
        event.set(UsageEvent.CommonEventData.nav_from, if (proceed) "continue" else navFrom)
        event.set(UsageEvent.CommonEventData.method, if (proceed) UsageEvent.MethodEventData.unknown else signUpMethod)
        event.set(UsageEvent.CommonEventData.target_id, signInMethod)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        event.submit()
    }



}
