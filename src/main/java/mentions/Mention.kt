package mentions

/**
 * A person named in a text with an "@" trigger. remoteId is the remote id of the person's profile
 * section (the section link a click on the mention opens); trigger is the text the mention stands
 * for: "@" and the user name, or "@" and the display name when the user name is not known.
 */
data class Mention(
    val remoteId: String,
    val displayName: String,
    val username: String? = null,
    val userId: String? = null,
    val imageUrl: String? = null,
) {
    val trigger: String
        get() = "@" + (username ?: displayName)
}
