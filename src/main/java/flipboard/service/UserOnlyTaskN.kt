package flipboard.service

/**
 * The user's unread notification count changed.
 */
class UserOnlyTaskN(user: UserSession2) : UserAction(user)
