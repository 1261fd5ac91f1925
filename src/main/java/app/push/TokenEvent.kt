/*
 * Push event carrying a refreshed token for the Briefing path.
 */
package app.push

internal class TokenEvent(private val token: String) : PushEvent()
