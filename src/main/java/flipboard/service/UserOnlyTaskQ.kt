package flipboard.service

/**
 * One of the user's magazines was deleted.
 */
class UserOnlyTaskQ(user: UserSession2) : UserAction(user)
