package flipboard.service

/**
 * User action with only the session.
 */
class UserSessionRequest(user: UserSession2) : UserAction(user)
