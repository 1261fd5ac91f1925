package helpers

import flipboard.service.FlipboardManager

/** Whether the user of the app has signed in. */
object AccountState {

    /** No one is signed in (the user is anonymous). */
    @JvmStatic
    fun isLoggedOut(): Boolean = FlipboardManager.instance.user.isLoggedOut
}
