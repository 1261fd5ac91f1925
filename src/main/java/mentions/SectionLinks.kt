package mentions

import com.flipboard.data.models.ValidSectionLink

/** The link to the author's profile among an item's or a comment's section links. */
fun List<ValidSectionLink>.authorLink(): ValidSectionLink? =
    firstOrNull { it.feedType == "profile" }

/** The link to the magazine an item was flipped into among its section links. */
fun List<ValidSectionLink>.magazineLink(): ValidSectionLink? =
    firstOrNull { it.feedType == "magazine" }
