package com.flipboard.data.models

/** A comment (or a like or a flip) on an item, ready to show. */
data class Commentary(
    val id: String,
    val type: String? = null,
    val text: String? = null,
    val authorName: String? = null,
    val authorDisplayName: String? = null,
    val authorUsername: String? = null,
    val authorImage: ValidImage? = null,
    val service: String? = null,
    val userId: String? = null,
    /** Epoch millis. */
    val commentDate: Long? = null,
    /** True for a reply to another comment. */
    val repliedTo: Boolean = false,
    val sectionLinks: List<ValidSectionLink>? = null,
    /** Whether the user may follow the author (false for authors already among the user's profiles); null when unknown. */
    val canFollow: Boolean? = null,
)
