package flipboard.gui.board

/**
 * The brand-safety context of the items around an ad slot, sent with the ad request: the items'
 * brand-safety tags, keywords and adjacent topics, their URLs, the URL of the item at the slot
 * (turl) and whether that item is clean (null when it has no tags).
 */
data class BoardRenderContext(
    val brandSafetyTags: Collection<String>,
    val keywords: Collection<String>,
    val adjacentTopics: Collection<String>,
    val contentUrls: Collection<String>,
    val turl: String?,
    val isFirstAdjacentItemClean: Boolean?,
)
