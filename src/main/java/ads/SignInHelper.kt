package ads

import android.app.Activity
import android.content.Intent
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.toolbox.usage.UsageEvent

/** Signing in to an account of the app, and the first-launch activation that follows. */
object SignInHelper {

    private const val KEY_ACTIVATED = "user_activated"

    /** How the user signs in: with the app's own account, or through a linked service. */
    enum class SignInMethod { email, service }

    /** A stored credential offered at sign-in, and whether it came from the device's saved sign-ins. */
    class UserCredential(private val smartLock: Boolean, val isSavedCredential: Boolean) {
        fun hasSmartLock(): Boolean = smartLock
    }

    /**
     * Opens the sign-in screen, telling it which screen the user came from. The screen is named by
     * class, as this helper is used by the user session the screen itself is built on.
     */
    @JvmStatic
    fun startSignIn(activity: Activity, navFrom: String) {
        activity.startActivity(Intent().setClassName(activity, "flipboard.activities.AccountLoginActivity").putExtra("extra_nav_from", navFrom))
    }

    /** Whether the user still has to sign in to (or create) an account of the app. */
    @JvmStatic
    fun hasPendingAccountDetails(): Boolean = !FlipboardManager.instance.user.isLoggedIn()

    /** The number of accounts the user is signed in to. */
    @JvmStatic
    fun getSignInCount(): Int = FlipboardManager.instance.user.accounts.size

    /**
     * Reports once per install that the user got through the first launch (came from [navFrom])
     * and is now an active user.
     */
    @JvmStatic
    fun trackActivated(navFrom: String) {
        val prefs = GlobalPrefs.getGlobalNoBackupSharedPrefs()
        if (prefs.getBoolean(KEY_ACTIVATED, false)) return
        prefs.edit().putBoolean(KEY_ACTIVATED, true).apply()
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.success, 1)
            .submit()
    }
}
