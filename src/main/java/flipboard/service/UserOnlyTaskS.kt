package flipboard.service

/**
 * The user's magazines were loaded or changed.
 */
class UserOnlyTaskS(user: UserSession2) : UserAction(user)
