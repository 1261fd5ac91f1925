package flipboard.service

/**
 * The user's local flip or like count changed.
 */
class LocalCountsChanged(user: UserSession2) : UserAction(user)
