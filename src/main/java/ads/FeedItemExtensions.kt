/*
 * Classifies feed items by the item_why entry in additionalUsage. A missing map or missing key
 * makes every check return false.
 */
package ads

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

fun FeedItem.isPersonFollowOrLike(): Boolean {
    // The receiver may be null; equals on a null receiver is false, so no null check is needed.
    return with(additionalUsage?.get("item_why")) {
        equals("person_follow") || equals("person_follow_like")
    }
}

fun FeedItem.isPersonFollow(): Boolean {
    return additionalUsage?.get("item_why") == "person_follow"
}

fun FeedItem.isPersonFollowLike(): Boolean {
    return additionalUsage?.get("item_why") == "person_follow_like"
}

fun FeedItem.isFranchiseNotInSections(): Boolean {
    // Case-insensitive substring test: person_follow, person_follow_like and Follow all match; a
    // value that is not a string does not.
    val isRaptrFranchise = additionalUsage?.get("item_why").let {
        (it is String) && it.contains("follow", true)
    }
    val franchiseSource = additionalUsage?.get("franchise_source") as? String
    if (isRaptrFranchise && franchiseSource != null) {
        // True only when none of the user's sections match franchise_source under Section.matches.
        val notInSections = FlipboardManager.instance.user.sections.none { Section.matches(it.sectionId, franchiseSource) }
        return notInSections
    }
    return false
}
