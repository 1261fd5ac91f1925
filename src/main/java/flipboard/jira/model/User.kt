package flipboard.jira.model

import json.ItemDebugger

/** A user of the tracker, as its user search returns them. */
class User(
    val accountId: String?,
    val name: String?,
    val displayName: String?,
    val emailAddress: String?,
    val avatarUrls: Map<String, String> = emptyMap()
) {
    /** The user as JSON, the form the last chosen reporter is stored in and read back from. */
    override fun toString(): String = ItemDebugger.toJson(this) ?: ""
}
