/*
 * Takes token and message callbacks from Firebase messaging and, for each one, either emits a
 * PushEvent into pendingActions or handles it here by registering the token through the Flap
 * client and showing local notifications. Registration state is shared across calls:
 * fcmRegisteredWithFlap persists in global prefs, registering marks a request in flight, and
 * registrationGeneration counts token and user changes. onNewToken and onUserSwitched clear the
 * persisted flag and advance the generation. A registration that started earlier then won't mark
 * itself done, and reruns through registerCurrentUser when it finishes. Ad pushes are dropped
 * before any routing.
 */
package app.push

import ads.AdsManager
import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import flipboard.model.NotificationMessage
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.UserSession2
import flipboard.util.Logger
import io.reactivex.rxjava3.schedulers.Schedulers
import json.ItemDebugger
import notifications.NotificationPresenter
import rx.NoOpObserver
import rx.Subject
import app.util.booleanPref

object PushRegistrar {

    /**
     * Fetches the current FCM token and passes it to [onToken], or null if it could not be retrieved.
     */
    @JvmStatic
    fun fetchToken(onToken: (token: String?) -> Unit) {
        // The listener runs for success and failure alike, and reading task.result on a failed
        // task throws, so the catch turns any failure into a null token for onToken.
        FirebaseMessaging.getInstance().token.addOnCompleteListener({ task ->
            try {
                val token = task.result
                onToken(token)
            } catch (e: Exception) {
                onToken(null)
            }
        })
    }

    private val logTag = Logger.withTag(Logger.base, "fcm")

    /**
     * Push events for Briefing, emitted instead of local notifications when push is enabled for the user.
     */
    private val pendingActions = Subject<PushEvent>()

    /**
     * When set, received pushes are not shown as local notifications.
     */
    private var localNotificationsDisabled = false

    /**
     * Persisted through booleanPref, so a completed registration survives restarts until a new
     * token or a user switch clears it.
     */
    var fcmRegisteredWithFlap: Boolean by GlobalPrefs.globalSharedPrefs.booleanPref()

    /**
     * Blocks a second registration while one is in flight; doFinally clears it whether the request
     * succeeded or failed.
     */
    private var registering: Boolean = false

    /**
     * Advanced whenever the token or user changes, so a registration started earlier can tell it is stale.
     */
    @Volatile
    private var registrationGeneration = 0

    /**
     * Missing keys leave the matching fields null. Numeric fields that fail to parse are logged
     * and keep their default, so "abc" for dateSent only produces a warning. Group is decoded from
     * JSON and is set only when decoding returns non-null.
     */
    private fun parseNotificationMessage(data: Map<String, String>): NotificationMessage {
        return NotificationMessage().apply {
            uid = data["uid"]
            title = data["title"]
            alert = data["alert"]
            actionURL = data["actionURL"]
            ignoreUid = data["ignoreUid"]
            smallImage = data["smallImage"]
            largeImage = data["largeImage"]

            try {
                data["dateSent"]?.let {
                    dateSent = it.toLong()
                }
            } catch (e: NumberFormatException) {
                if (Logger.root.isEnabled()) Log.w(Logger.base.tag(), "notification dateSent is not a number", e)
            }

            usage_event_type = data["usage_event_type"]
            flab_cell_id = data["flab_cell_id"]
            flab_experiment_id = data["flab_experiment_id"]

            // Parsed in its own try so that a bad dateSent does not keep expireAt from being read.
            try {
                data["expireAt"]?.let {
                    expireAt = it.toLong()
                }
            } catch (e: NumberFormatException) {
                if (Logger.root.isEnabled()) Log.w(Logger.base.tag(), "notification expireAt is not a number", e)
            }

            val jsonGroup = data["group"]
            if (jsonGroup != null) {
                ItemDebugger.fromJson(jsonGroup, NotificationMessage.Group::class.java)?.let {
                    this.group = it
                }
            }
        }
    }

    private fun canShowNotifications(): Boolean {
        // False only when isBriefingPlus is set and the network is connected. For example,
        // Briefing Plus while offline still returns true.
        return !FlipboardManager.instance.isBriefingPlus || !FlipboardManager.instance.networkManager.isConnected()
    }

    @JvmStatic
    fun registerCurrentUser() {
        registerUserForNotifications(FlipboardManager.instance.user)
    }

    private fun isUserPushEnabled(user: UserSession2 = FlipboardManager.instance.user): Boolean {
        return user.isAnonymousAndOnline
    }

    /**
     * Registers the FCM token with Flap for [user], unless it is already registered or a registration is running.
     */
    @Synchronized
    private fun registerUserForNotifications(user: UserSession2) {
        fetchToken { token ->
            if (token == null) {
                if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "FCM token is null when trying to register")
            } else {
                if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Trying to register with flap, already registered: $fcmRegisteredWithFlap, already registering something else: $registering")
                if (!fcmRegisteredWithFlap && !registering) {
                    if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "User logged in: ${user.isUidSet}, can show ${canShowNotifications()}")
                    // Registers only a user with a uid, when notifications can be shown and
                    // isUserPushEnabled is false.
                    if (user.isUidSet && canShowNotifications() && !isUserPushEnabled(user)) {
                        registering = true
                        // Captured so a later token or user change can be detected. For example, 3
                        // is captured, then onNewToken raises the counter to 4. Completion sees 3
                        // != 4, leaves the flag false, and doFinally starts a fresh registration.
                        val generation = registrationGeneration
                        if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Actually starting to register with flap")
                        // Runs on the io scheduler and the result goes to NoOpObserver. A failure
                        // is only logged, leaving fcmRegisteredWithFlap false so a later call
                        // retries.
                        FlipboardManager.instance.flapClient.client.registerNotification(token)
                            .subscribeOn(Schedulers.io())
                            .doOnComplete {
                                if (generation == registrationGeneration) fcmRegisteredWithFlap = true
                                if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Successfully registered with flap")
                            }
                            .doOnError {
                                if (Logger.root.isEnabled()) Log.w(Logger.base.tag(), "registerNotification failed: $it")
                            }
                            .doFinally {
                                // Cleared before the possible rerun below, otherwise that rerun
                                // would see registering still set and skip.
                                registering = false
                                if (generation != registrationGeneration) registerCurrentUser()
                            }
                            .subscribe(NoOpObserver())
                    }
                }
            }
        }
    }

    /**
     * Unregisters this device from push notifications on Flap for [user].
     */
    private fun unregisterUserFromNotifications(user: UserSession2) {
        // Users without a uid are skipped. The token sent may be null, since fetchToken reports
        // failures as null.
        if (user.isUidSet) {
            fetchToken { token ->
                FlipboardManager.instance.flapClient.client.unregisterNotification(user.uid, token)
                    .subscribeOn(Schedulers.io())
                    .doOnComplete {
                        if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Device unregistered on server: $user")
                    }
                    .doOnError {
                        if (Logger.root.isEnabled()) Log.w(Logger.base.tag(), "unregisterNotification failed: $it")
                    }
                    .subscribe(NoOpObserver())
            }
        }
    }

    fun onNewToken(token: String) {
        if (logTag.isEnabled()) {
            val anonymous = FlipboardManager.instance.user.isLoggedOut
            Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Got a new token, user anonymous: $anonymous")
        }
        // A new token is not registered yet, and bumping the generation stops any in-flight
        // registration of the old token from setting the flag.
        fcmRegisteredWithFlap = false
        registrationGeneration++
        if (isUserPushEnabled()) {
            if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Sending token to Briefing")
            pendingActions.onNext(TokenEvent(token))
        } else {
            if (logTag.isEnabled()) Log.d(if (logTag == Logger.root) Logger.base.tag() else "${Logger.base.tag()}: ${logTag.name()}", "Sending token to Examplecorp")
            registerUserForNotifications(FlipboardManager.instance.user)
        }
        // The ads manager receives every new token, whichever branch ran above.
        AdsManager.onPushToken(token)
    }

    fun onMessageReceived(context: Context, data: Map<String, String>) {
        // Ad pushes return before anything reaches pendingActions or the presenter.
        if (AdsManager.isAdPush(data)) {
            return
        }
        if (isUserPushEnabled()) {
            pendingActions.onNext(NotificationEvent(context, data))
        } else {
            // Local display needs both the connectivity rule in canShowNotifications and
            // localNotificationsDisabled to be false.
            if (canShowNotifications() && !localNotificationsDisabled) {
                NotificationPresenter.show(context, parseNotificationMessage(data))
            }
        }
    }

    fun registerUser(user: UserSession2) {
        registerUserForNotifications(user)
    }

    fun onUserSwitched(current: UserSession2, previousUser: UserSession2?) {
        // The previous user is unregistered under its own uid before the state is reset for the
        // current user.
        previousUser?.let { unregisterUserFromNotifications(it) }
        fcmRegisteredWithFlap = false
        registrationGeneration++
        fetchToken { token ->
            pendingActions.onNext(UserSwitchEvent(current, previousUser, token))
        }
        if (!isUserPushEnabled()) {
            registerUserForNotifications(current)
        }
    }
}
