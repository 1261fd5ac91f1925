package flipboard.model

import json.SerializableModel

/** A service account linked to the user (the app's own account or a social network). */
data class UserService(
    var email: String? = null,
    var name: String? = null,
    var profileImageUrl: String? = null,
    var profileBackgroundImageUrl: String? = null,
    var screenname: String? = null,
    var service: String? = null,
    var userid: String? = null,
    var description: String? = null,
    var confirmedEmail: Boolean = false,
    var dateCreated: Long = 0L,
    var subscriptionLevel: String? = null,
    var cookies: List<Cookie>? = null,
    var verifiedType: String? = null,
    var website: String? = null,
) : SerializableModel()
