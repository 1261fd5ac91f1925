/*
 * Declares a UserAction subclass that carries only the acting user.
 */
package flipboard.service

class BasicUserAction(user: UserSession2) : UserAction(user)
