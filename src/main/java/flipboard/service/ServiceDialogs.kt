/*
 * Holds the app's service-related prompts: re-login after a service session fails, the update and
 * rate-me prompts, switching profile privacy, asking to make the profile public, and confirming
 * the account email. Most dialogs are OptionsDialogFragment instances whose DialogListenerAdapter
 * callbacks run the follow-up work. Network calls go through the flap client on an IO thread, with
 * results handled on the main thread. State is shared through FlipboardManager.instance (its
 * prefs, user and isReloggingIn flag) and ConfigSettingStore.config, which supplies version
 * strings, thresholds and URLs. Usage events are created and submitted next to each user-visible
 * step.
 */
package flipboard.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.util.Strings
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import app.dialog.DialogListenerAdapter
import app.dialog.OptionsDialogFragment
import flipboard.activities.BaseActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.gui.ConfirmDialog
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.util.Logger
import ads.RateUsHelper
import helpers.ReportHelper
import ads.setTitleFromRes
import rx.NoOpObserver
import resources.R
import services.ServiceType
import app.time.DateFormatter
import java.io.IOException

/**
 * Stateless singleton; every method reads the shared FlipboardManager and config at call time, so
 * results change as the config or preferences change.
 */
object ServiceDialogs {

    /**
     * Parses the running app's version string with the same parser used for the config versions,
     * so the comparisons below compare like with like.
     */
    private fun getCurrentVersionCode() = FlipboardManager.instance
        .parseVersion(FlipboardManager.instance.appVersion)

    /**
     * True only when the config names a minimum version and it parses higher than versionCode; a
     * null appMinimumVersion gives false. For example, a minimum that parses to 500 against a
     * current 480 gives true.
     */
    private fun isMinimumVersionNewer(versionCode: Long): Boolean {
        ConfigSettingStore.config.appMinimumVersion?.let {
            return FlipboardManager.instance.parseVersion(it) > versionCode
        }
        return false
    }

    /**
     * Same comparison as isMinimumVersionNewer, but against appLatestVersion; a missing value
     * counts as not newer.
     */
    private fun isLatestVersionNewer(versionCode: Long): Boolean {
        ConfigSettingStore.config.appLatestVersion?.let {
            return FlipboardManager.instance.parseVersion(it) > versionCode
        }
        return false
    }

    /**
     * Three-argument entry point for Java callers, which cannot use launchServiceLogin's Kotlin
     * default parameters; it passes null for the entry section, request code and callback.
     */
    @JvmStatic
    fun startServiceLogin(flipboardActivity: BaseActivity, serviceId: String, navFrom: String) {
        launchServiceLogin(flipboardActivity, serviceId, navFrom)
    }

    /**
     * Opens the login screen for serviceId and can report the result back through a one-time
     * activity result callback.
     */
    @JvmStatic
    fun launchServiceLogin(
        flipboardActivity: BaseActivity,
        serviceId: String,
        navFrom: String,
        entrySectionId: String? = null,
        singleUseRequestCode: Int? = null,
        activityResultCallback: BaseActivity.ActivityResultCallback? = null
    ) {
        // Mastodon is routed to a GenericFragmentActivity screen, so the service, origin and
        // entry-section extras below are only attached for the other services.
        val launchIntent =
            if (serviceId == ServiceType.mastodon.name) {
                GenericFragmentActivity.createIntent(flipboardActivity, "Mastodon (beta)", 28, navFrom)
            } else {
                Intent(flipboardActivity, ServiceLoginActivity::class.java).apply {
                    putExtra("service", serviceId)
                    putExtra("extra_usage_login_opened_from", navFrom)
                    entrySectionId?.let { sectionId ->
                        putExtra("extra_entry_section_id", sectionId)
                    }
                }
            }
        // The callback path needs both a request code and a callback; if either is null the
        // activity starts normally and any callback given is never called.
        if (singleUseRequestCode == null || activityResultCallback == null) {
            flipboardActivity.startActivity(launchIntent)
        } else {
            flipboardActivity.startActivityWithCallback(launchIntent, singleUseRequestCode, activityResultCallback)
        }
    }

    /**
     * Shows a non-dismissable-by-touch dialog asking the user to log in to a service again, then
     * updates sections depending on which account comes back. The isReloggingIn flag on
     * FlipboardManager keeps a second prompt from opening while one is in progress.
     */
    fun promptRelogin(
        activity: BaseActivity,
        service: String?,
        entrySectionId: String?,
        message: String?,
        keepActivityOpen: Boolean
    ) {
        val flipboard = FlipboardManager.instance
        val logger = flipboard.logger
        // The tag is the app tag alone for the main logger, otherwise the app tag followed by the
        // logger name; the same pattern is repeated for the later log lines.
        if (logger.isEnabled) {
            Log.d(
                if (logger === Logger.main) Logger.appTag else Logger.appTag + ": " + logger.name,
                "relogin " + service + ", isReloggingIn=" + flipboard.isReloggingIn
            )
        }
        // A null service or a prompt already in progress skips the whole method, with no dialog
        // and no flag change.
        if (service != null && !flipboard.isReloggingIn) {
            val configService = flipboard.getConfigServiceById(service)
            // Returns before the flag is set, so a prompt skipped because the activity's fragments
            // are not resumed does not block a later attempt.
            if (!activity.isFragmentsResumed) {
                return
            }
            // Set before the dialog is shown; each exit path below (login result, Not now, cancel)
            // clears it again.
            flipboard.isReloggingIn = true
            OptionsDialogFragment().apply {
                setDeferButtonBinding(false)
                setCancelableOnTouchOutside(false)
                // A caller-supplied message wins; otherwise the generic relogin text is formatted
                // with the configured service's display name.
                setMessage(message ?: Strings.format(
                    flipboard.appContext.getString(R.string.service_relogin_message), configService.name
                ))
                setNegativeButtonText(R.string.dialog_not_now)
                setPositiveButtonText(R.string.OK)
                setListener(object : DialogListenerAdapter() {
                    override fun onPositiveClick(dialog: DialogFragment) {
                        super.onPositiveClick(dialog)
                        val user = flipboard.user
                        val oldAccount = user.getAccount(service)
                        // Request code 200 plus the result lambda makes launchServiceLogin use
                        // startActivityWithCallback, so the lambda runs once the login screen
                        // returns.
                        launchServiceLogin(
                            activity,
                            service,
                            "usageSocialLoginOriginRelogin",
                            entrySectionId,
                            200
                        ) { requestCode: Int, resultCode: Int, data: Intent? ->
                            flipboard.isReloggingIn = false
                            // The relogin dialog stays open while the login screen runs and is
                            // dismissed only once a result arrives.
                            dialog.dismiss()
                            if (resultCode == Activity.RESULT_OK) {
                                // The account is read again after login so it can be compared with
                                // the one captured before the login screen opened.
                                val newAccount: Account? = user.getAccount(service)
                                val successLogger = flipboard.logger
                                if (successLogger.isEnabled) {
                                    Log.i(
                                        if (successLogger === Logger.main) Logger.appTag
                                        else Logger.appTag + ": " + successLogger.name,
                                        "relogin succeeded: old=" + oldAccount + ", new=" + newAccount
                                    )
                                }
                                // A different account for the same service replaces the old one's sections
                                if (oldAccount != null && newAccount != null &&
                                    oldAccount.serviceAndUserId != newAccount.serviceAndUserId
                                ) {
                                    // Triggered only when both accounts exist and their
                                    // serviceAndUserId differ; for example logging in as another
                                    // user of the same service drops the sections tied to the old
                                    // user.
                                    user.removeSectionsOfService(service)
                                } else {
                                    // Reached when the user is unchanged or either account is
                                    // null, so newAccount passed here can be null.
                                    user.refreshSectionsForAccount(newAccount)
                                }
                                // Each open SectionActivity is finished after a successful
                                // relogin, and refreshed sections are only seen once those screens
                                // are opened again.
                                BaseActivity.forEachInstance(SectionActivity::class.java) { activity -> activity.finish() }
                            } else {
                                // On a failed or cancelled login the calling activity closes
                                // unless the caller asked to keep it open; the same rule applies
                                // to Not now and cancel below.
                                if (!keepActivityOpen) {
                                    activity.finish()
                                }
                                val failureLogger = flipboard.logger
                                if (failureLogger.isEnabled) {
                                    Log.i(
                                        if (failureLogger === Logger.main) Logger.appTag
                                        else Logger.appTag + ": " + failureLogger.name,
                                        "relogin failed: " + service
                                    )
                                }
                            }
                        }
                    }

                    // Declining clears the in-progress flag so a later failure can prompt again.
                    override fun onNegativeClick(dialog: DialogFragment) {
                        super.onNegativeClick(dialog)
                        flipboard.isReloggingIn = false
                        dialog.dismiss()
                        if (!keepActivityOpen) {
                            activity.finish()
                        }
                    }

                    // Back or outside dismissal is treated like Not now.
                    override fun onCancel(dialog: DialogFragment) {
                        super.onCancel(dialog)
                        flipboard.isReloggingIn = false
                        dialog.dismiss()
                        if (!keepActivityOpen) {
                            activity.finish()
                        }
                    }
                })
            }.show(activity.supportFragmentManager, "relogin")
        }
    }

    /**
     * Compares the stored show count with the configured maximum; with no stored count the value
     * is 0, so a maximum of 0 already counts as reached. This object only reads the counter.
     */
    fun isRateMeLimitReached(sharedPrefs: SharedPreferences): Boolean {
        val rateCount = sharedPrefs.getInt("rate_me_shown_count", 0)
        return rateCount >= ConfigSettingStore.config.maxTimesToDisplayRateMe
    }

    /**
     * Runs two independent checks: an update alert when a newer app version is configured, then
     * the rate-me prompt. Both read and write the shared "rate_time" preference.
     */
    fun showRateOrUpdatePrompt(activity: Activity) {
        val flipboard = FlipboardManager.instance
        val launches = flipboard.launchCount
        val config = ConfigSettingStore.config
        val now = System.currentTimeMillis()
        val prefs = flipboard.prefs
        val rateTime = prefs.getLong("rate_time", 0L)

        val updateAlertCount = prefs.getInt("update_alert_count", 0)
        // A maxUpdateAlerts of 0 or less means no cap; for example a maximum of 3 with 3 alerts
        // already shown blocks further alerts.
        val updateAlertsExceeded = config.maxUpdateAlerts > 0 &&
            updateAlertCount >= config.maxUpdateAlerts
        val currentVersionCode = getCurrentVersionCode()
        // Requires more than a day (86,400,000 ms) since "rate_time", strictly more launches than
        // the configured minimum, and either a newer latest version or a raised minimum version.
        if (!updateAlertsExceeded && rateTime < now - (1000 * 60 * 60 * 24) &&
            launches > config.minLaunchesToDisplayUpdate &&
            (isLatestVersionNewer(currentVersionCode) || isMinimumVersionNewer(currentVersionCode))
        ) {
            // Records the time and increments the alert count before the dialog opens, so the
            // one-day wait and the cap apply even if the user ignores the dialog.
            prefs.edit().putLong("rate_time", now).putInt("update_alert_count", updateAlertCount + 1).apply()
            showUpgradeDialog(activity)
        }

        // Evaluated once up front; the rate branch below uses this value and the rateTime read
        // earlier, not the timestamp just written by the update branch.
        val canShowRatePrompt = RateUsHelper.canShowRatePrompt()
        var displayRateMe = false
        if (config.appRatingURL != null) {
            val rateChoice = prefs.getString("rate_state", null)
            val rateLaunch = prefs.getInt("rate_launch", 0)

            // Skipped once the user answered "yes" or "no", once the user record holds a rate-me
            // reply, or once the show limit is reached; "later" and any other stored value stay
            // eligible.
            if ((rateChoice == null || (rateChoice != "no" && rateChoice != "yes")) && flipboard.user.rateMeReply == null && !isRateMeLimitReached(prefs)) {
                // The first eligible call only records the baseline launch count and time; no
                // prompt is shown until a later call meets the thresholds measured from this
                // baseline.
                if (rateTime == 0L) {
                    prefs.edit().putInt("rate_launch", launches).putLong("rate_time", now).apply()
                } else if ((rateChoice == null || rateChoice != "later" || now >= rateTime + DateFormatter.toMillis(config.minTimeToDisplayRateMeAfterRateLater))
                    && now >= rateTime + DateFormatter.toMillis(config.minTimeToDisplayRateMe)
                    && launches >= rateLaunch + config.minLaunchesToDisplayRateMe
                    && canShowRatePrompt
                ) {
                    // For example a baseline launch of 10 and a configured minimum of 5 launches
                    // needs at least 15 launches, plus the time gaps converted by
                    // DateFormatter.toMillis, with the longer "later" gap applying only after a
                    // "later" choice.
                    displayRateMe = true
                }
            }
        }

        // Only the rate prompt call happens here; any counters for it are left to RateUsHelper.
        if (displayRateMe) {
            RateUsHelper.showRatePrompt(true)
        }
    }

    /**
     * Confirms a change of profile privacy and sends it to the server. After onUpdateBegin, the
     * caller's onUpdateEnd runs on success and onUpdateCancel runs on decline, dismissal or
     * failure.
     */
    fun showPrivacyChangeDialog(
        context: Context,
        isPrivateFlip: Boolean,
        onUpdateBegin: () -> Unit,
        onUpdateEnd: () -> Unit,
        onUpdateCancel: () -> Unit
    ) {
        val currentSelection = FlipboardManager.instance.user.privateProfile
        val wasPrivate = currentSelection
        val nowPrivate = isPrivateFlip

        // Asking for the privacy the user already has shows nothing and calls none of the
        // callbacks.
        if (wasPrivate == nowPrivate) {
            return
        }

        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitleFromRes(
            if (nowPrivate) R.string.privacy_make_private_alert_title
            else R.string.privacy_make_public_alert_title
        )
        builder.setMessage(if (nowPrivate) R.string.privacy_make_private_alert_message
        else R.string.privacy_make_public_alert_message)
        // Making the profile private gets its own confirm label, while making it public uses plain
        // OK.
        builder.setPositiveButton(if (nowPrivate) R.string.privacy_make_private_alert_button
        else R.string.OK) { _, _ ->
            onUpdateBegin()

            // The request runs on the IO scheduler and its result is handled on the main thread,
            // where the user object and UI callbacks are touched.
            val flapUserService = FlipboardManager.instance.flapClient.client
            flapUserService.updateAccountPrivacy(nowPrivate)
                .subscribeOnIo()
                .observeOnMainThread()
                .doOnNext { userInfo ->
                    if (!userInfo.success) {
                        // An unsuccessful response is turned into an error so the doOnError branch
                        // handles it like a network failure; the stored privacy stays unchanged.
                        throw IOException("Error occurred during updateAccountProfile")
                    }
                    FlipboardManager.instance.user.apply {
                        // The stored flag comes from the server's reply rather than from
                        // nowPrivate, then magazines are fetched again, presumably because their
                        // visibility may have changed.
                        privateProfile = userInfo.privateProfile
                    }
                    FlipboardManager.instance.user.fetchMagazines()
                }
                .doOnError {
                    // After an error the doOnComplete step is skipped, so callers see
                    // onUpdateCancel instead of onUpdateEnd; the failure message is shown only
                    // when the context is a BaseActivity.
                    onUpdateCancel()
                    (context as? BaseActivity)?.messageHelper?.showInfo(
                        context.getString(R.string.account_settings_update_failed_message)
                    )
                }
                .doOnComplete {
                    onUpdateEnd()
                }
                .subscribe(NoOpObserver())
        }
        // Both Not now and cancelling the dialog report onUpdateCancel, so a caller that showed a
        // pending state after onUpdateBegin is not involved here because onUpdateBegin never ran.
        builder.setNegativeButton(R.string.dialog_not_now) { _, _ ->
            onUpdateCancel()
        }
        builder.setOnCancelListener {
            onUpdateCancel()
        }
        builder.show()
    }

    /**
     * Prompts the user to make their profile public and offers to open the account update screen.
     */
    fun showMakeProfilePublicDialog(activity: BaseActivity, forReason: String) {
        val optionsDialogFragment = OptionsDialogFragment()
        // "comment" and "flip" get their own titles; any other reason gets the generic one.
        val title = if (forReason == "comment")
            R.string.make_comment_public_title
        else if (forReason == "flip")
            R.string.make_flip_public_title
        else R.string.make_public_title
        optionsDialogFragment.setTitle(title)
        optionsDialogFragment.setMessage(R.string.make_public_description)
        optionsDialogFragment.setPositiveButtonText(R.string.update_profile)
        optionsDialogFragment.setNegativeButtonText(R.string.dialog_cancel)
        optionsDialogFragment.setListener(object : DialogListenerAdapter() {
            override fun onPositiveClick(dialog: DialogFragment) {
                // The activity is started from the dialog fragment and its context before the
                // dialog is dismissed.
                optionsDialogFragment.startActivity(Intent(optionsDialogFragment.context, UpdateAccountActivity::class.java))
                dialog.dismiss()
            }

            override fun onNegativeClick(dialog: DialogFragment) {
                dialog.dismiss()
            }
        })
        // Shown through showIfAlive with the tag "make_profile_public".
        optionsDialogFragment.showIfAlive(activity, "make_profile_public")
    }

    /**
     * Shows the update alert; when the configured minimum version is newer than the running one it
     * becomes a forced dialog with no Not now button. The activity must be a BaseActivity, because
     * the fragment manager is taken through a cast.
     */
    fun showUpgradeDialog(activity: Activity) {
        val dialog = OptionsDialogFragment()
        val currentVersionCode = getCurrentVersionCode()
        // One exit event per dialog: it starts with success 0, the upgrade button changes it to 1,
        // and it is submitted on dismiss.
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
        usageEvent.set(CommonEventData.type, "update_app")
        usageEvent.set(CommonEventData.success, 0)
        dialog.setListener(object : DialogListenerAdapter() {
            override fun onPositiveClick(dialogFragment: DialogFragment) {
                super.onPositiveClick(dialogFragment)
                // With no download URL configured nothing is opened, yet success is still recorded
                // as 1 below.
                val appURL = ConfigSettingStore.config.appDownloadURL
                if (appURL != null) {
                    // Nook devices get a shop details intent with a fixed product extra; all
                    // others open the download URL in a viewer.
                    if (FlipboardManager.isNookDevice) {
                        val intent = Intent()
                        intent.action = "com.bn.sdk.shop.details"
                        intent.putExtra("product_details_ean", "2940043906816")
                        activity.startActivity(intent)
                    } else {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appURL)))
                    }
                }
                usageEvent.set(CommonEventData.success, 1)
            }

            override fun onCancel(dialogFragment: DialogFragment) {
                super.onCancel(dialogFragment)
                // In forced mode, cancelling the dialog finishes the activity; the version was
                // captured when the dialog was built.
                if (isMinimumVersionNewer(currentVersionCode)) {
                    activity.finish()
                }
            }

            override fun onDismiss(dialogFragment: DialogFragment) {
                super.onDismiss(dialogFragment)
                usageEvent.submit()
            }
        })
        dialog.setPositiveButtonText(R.string.upgrade_button)
        // In forced mode the event is tagged as "forced" and only the upgrade button is offered.
        if (isMinimumVersionNewer(currentVersionCode)) {
            usageEvent.set(CommonEventData.display_style, "forced")
        } else {
            dialog.setNegativeButtonText(R.string.dialog_not_now)
        }
        dialog.setMessage(R.string.upgrade_message)
        // Throws ClassCastException if the activity is not a BaseActivity.
        dialog.show((activity as BaseActivity).supportFragmentManager, "upgrade")
    }

    /**
     * Asks the user to confirm their account email before an action such as commenting or
     * flipping, choosing between two flows depending on whether an email address is known. Display
     * and tap usage events carry the section id and navigation origin.
     */
    fun showConfirmEmailDialog(
        activity: BaseActivity,
        sectionId: String?,
        sectionTitle: String?,
        userEmail: String?,
        forReason: String,
        navFrom: String
    ) {
        // Null and empty addresses both take the error path.
        if (userEmail.isNullOrEmpty()) {
            // Display an error dialog when no email address is known
            val options = OptionsDialogFragment()
            val normalText: Int = R.string.confirm_email_error_message_normal
            var stringID = normalText
            if (forReason == "comment") {
                stringID = R.string.confirm_email_error_message_comment
            } else if (forReason == "flip") {
                stringID = R.string.confirm_email_error_message_flip
            }
            options.setMessage(stringID)
            options.setPositiveButtonText(R.string.go_to_settings)
            options.setNegativeButtonText(R.string.dialog_cancel)
            options.setListener(object : DialogListenerAdapter() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    // Go to settings hands off to ReportHelper with "detail" and then dismisses.
                    ReportHelper.report(activity, "detail")
                    dialog.dismiss()
                }

                override fun onNegativeClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
            options.showIfAlive(activity, "require_email")

            // Create a usage event for the dialog being displayed
            val usage = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
            usage.set(CommonEventData.type, "require_email")
            usage.set(CommonEventData.section_id, sectionId)
            usage.set(CommonEventData.nav_from, navFrom)
            usage.submit()
        } else {
            // Display an alert asking the user to confirm their email
            val title = activity.getString(R.string.confirm_email_header_title)
            var messageId = R.string.confirm_email_alert_message_normal
            if (forReason == "comment") {
                messageId = R.string.confirm_email_alert_message_comment
            } else if (forReason == "flip") {
                messageId = R.string.confirm_email_alert_message_flip
            }
            // The message string is formatted with the email first and the section title second; a
            // null section title is passed through as given.
            val message = activity.getString(messageId, userEmail, sectionTitle)
            val confirmDialog = ConfirmDialog
                .create(activity, title, message)
            // Tapping Send starts the request and submits the tap event right away, before the
            // server replies.
            confirmDialog.setPositiveButton(R.string.send_button_title) {
                // Send the confirm email request to the server
                val flapUserService = FlipboardManager.instance.flapClient.client
                // The success dialog and error message are only shown after the update request
                // answers on the main thread.
                flapUserService.updateEmail(userEmail)
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext {
                        // Display a success dialog prompting the user to check their email
                        val successDialog = OptionsDialogFragment()
                        successDialog.setTitle(R.string.confirm_email_success_title)
                        successDialog.setMessage(activity.getString(R.string.confirm_email_success_message, userEmail))
                        successDialog.setPositiveButtonText(R.string.open_email_client)
                        successDialog.setNegativeButtonText(R.string.dialog_cancel)
                        successDialog.setListener(object : DialogListenerAdapter() {
                            override fun onPositiveClick(dialog: DialogFragment) {
                                // Create a usage event for when the user takes an action
                                val usage = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                                val type = "confirm_email_prompt"
                                usage.set(CommonEventData.type, type)
                                usage.set(CommonEventData.method, "open_mail")
                                usage.submit()

                                // Open a new email client for the user
                                val emailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                                // Opens the main screen of the device's email app through a
                                // selector intent; this dialog's listener does not dismiss it on
                                // that tap.
                                successDialog.startActivity(emailIntent)
                            }

                            // Cancelling the success dialog is logged as "not_now"; no event is
                            // submitted for a dismissal by other paths.
                            override fun onCancel(dialog: DialogFragment) {
                                // Create a usage event for when the user takes an action
                                val usage = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                                val type = "confirm_email_prompt"
                                usage.set(CommonEventData.type, type)
                                usage.set(CommonEventData.method, "not_now")
                                usage.submit()
                            }
                        })
                        successDialog.showIfAlive(activity, "confirm_success_dialog")

                        // Create a usage event to track the success dialog being displayed
                        val usage = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert)
                        usage.set(CommonEventData.type, "confirm_email_prompt")
                        usage.submit()
                    }
                    .doOnError {
                        // Display an info message to let the user know the failure occurred
                        val errorMessage = activity.getString(R.string.confirm_email_failure_message)
                        activity.messageHelper.showInfo(errorMessage)
                    }
                    .subscribe(NoOpObserver())

                // Create a usage event for when the user takes an action
                val usage = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
                // Submitted synchronously on tap, so it is recorded even if the request later
                // fails.
                usage.set(CommonEventData.method, "tap_send")
                usage.set(CommonEventData.type, "confirm_email")
                usage.set(CommonEventData.section_id, sectionId)
                usage.set(CommonEventData.nav_from, navFrom)
                usage.submit()
            }
            confirmDialog.setNegativeButton(R.string.dialog_cancel) {
                // Create a usage event for when the user takes an action
                val usage = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
                usage.set(CommonEventData.method, "tap_not_now")
                usage.set(CommonEventData.type, "confirm_email")
                usage.set(CommonEventData.section_id, sectionId)
                usage.set(CommonEventData.nav_from, navFrom)
                usage.submit()
            }
            confirmDialog.show()
            // The display event is submitted right after show() for the confirm dialog, as the
            // error branch does for its dialog.
            val usage = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
            usage.set(CommonEventData.type, "confirm_email")
            usage.set(CommonEventData.section_id, sectionId)
            usage.set(CommonEventData.nav_from, navFrom)
            usage.submit()
        }
    }
}
