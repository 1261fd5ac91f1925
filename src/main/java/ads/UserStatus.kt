package ads

import flipboard.service.FlipboardManager

/** Facts about the user that usage events report. */
object UserStatus {

    /** Whether the user has an account of the app (is signed in), as against a new, anonymous user. */
    @JvmStatic
    fun isExistingUser(): Boolean = FlipboardManager.instance.user.isLoggedIn()

    /** Whether the home screen is the phone carousel (as opposed to the tablet table of contents). */
    @JvmStatic
    fun isCarouselVisible(): Boolean = FlipboardManager.instance.getDeviceClass() == FlipboardManager.HomeMode.HOME_CAROUSEL
}
