/*
 * Server reply whose action field marks a user reset.
 */
package flipboard.service

data class ResetUserResponse(
        private var action: String?
) {

    /**
     * True only for the exact, case-sensitive action "resetUser"; a null action gives false.
     */
    val isResetUser: Boolean
        get() = "resetUser" == action
}
