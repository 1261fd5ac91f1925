/*
 * Push event carrying the new and previous sessions plus token.
 */
package app.push

import flipboard.service.UserSession2

internal class UserSwitchEvent(
    private val current: UserSession2,
    private val previousUser: UserSession2?,
    private val token: String?
) : PushEvent()
