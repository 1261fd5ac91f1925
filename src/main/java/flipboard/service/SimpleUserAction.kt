/*
 * Declares a UserAction subclass that carries only the acting user.
 */
package flipboard.service

class SimpleUserAction(user: UserSession2) : UserAction(user)
