/*
 * Identifies thanks sections and paths by a prefix on their remote id.
 */
package ads

import flipboard.service.Section

fun Section.isThanksSection(): Boolean {
    return remoteId.isThanksPath()
}

fun String.isThanksPath(): Boolean {
    // A plain prefix check, so any id beginning with "thanks" matches.
    return startsWith("thanks") || startsWith("auth/thanks")
}
