package flipboard.service

/**
 * Base class for actions performed for a user.
 */
sealed class UserAction(val user: UserSession2)
