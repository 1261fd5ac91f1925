/*
 * Declares a UserAction subclass that carries only the acting user.
 */
package flipboard.service

class PlainUserAction(user: UserSession2) : UserAction(user)
