/*
 * Declares a user action that wraps a UserSession2 and carries an enabled flag.
 */
package flipboard.service

class UserSession @JvmOverloads constructor(user: UserSession2, val enabled: Boolean = false) : UserAction(user)
