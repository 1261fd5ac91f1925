package flipboard.service

/**
 * An account on a service was added for the user.
 */
class ServiceAction(user: UserSession2, val account: Account) : UserAction(user)
