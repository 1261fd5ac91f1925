package flipboard.service

/**
 * User action with only the session; passes null to UserAction.
 */
class UserSessionRequest(user: UserSession2) : UserAction(user, null)
