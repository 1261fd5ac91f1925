/*
 * Mutable holder for a discovered revision number and whether a new user id was found.
 */
package flipboard.service

internal data class UpdateResults(
    var discoveredNewRevision: Int = 0,
    var foundNewUserId: Boolean = false)
