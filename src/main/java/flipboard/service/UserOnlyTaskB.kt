package flipboard.service

/**
 * One of the user's accounts was removed.
 */
class UserOnlyTaskB(user: UserSession2) : UserAction(user)
