/*
 * Decides whether the thanks feature is offered and whether the user's thanks account has the
 * "all" subscription level.
 */
package ads

import android.os.Build
import flipboard.service.Account
import flipboard.service.ConfigServiceRegistry
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import java.util.Locale

object ThanksHelper {

    private val thanksAccount: Account?
        get() = FlipboardManager.instance.user.getAccount("thanks")

    /**
     * All three conditions must hold. The language must match US English's language code in any
     * region, and without the global flag the device model must appear in the thanks service's
     * whitelist. A missing service entry counts as not whitelisted.
     */
    @JvmStatic
    fun shouldShowThanks(): Boolean =
        ConfigSettingStore.config.showThanks &&
            Locale.getDefault().language == Locale.US.language &&
            (ConfigSettingStore.config.showThanksForNonSamsungDevices ||
                (ConfigServiceRegistry.ids["thanks"]?.whitelistedDeviceNames?.contains(Build.MODEL) == true))

    val isAllAccount: Boolean
        get() {
            val account = thanksAccount
            // Returns false when the user has no thanks account.
            return account != null && account.subscriptionLevel == "all"
        }
}
