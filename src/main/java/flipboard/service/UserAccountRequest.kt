package flipboard.service

/**
 * User action with only the session.
 */
class UserAccountRequest(user: UserSession2) : UserAction(user)
