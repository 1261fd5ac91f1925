package flipboard.service

/**
 * The user's cached recommendations were dropped.
 */
class UserOnlyTaskCache(user: UserSession2) : UserAction(user)
