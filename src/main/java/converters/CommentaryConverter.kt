package converters

import com.flipboard.data.models.Commentary
import flipboard.model.FeedItem
import flipboard.model.toValidImage
import flipboard.model.toValidSectionLink

/**
 * Shows feed items (posts and the comments on them) as commentary.
 */
object CommentaryConverter {

    /**
     * This item as a comment by its author. With [showTitle] the text is the item's title (its
     * plain text when it has none); otherwise its plain text (its title when it has none).
     * [canFollow] tells whether the user may follow the author.
     */
    fun FeedItem.toCommentary(canFollow: Boolean? = null, showTitle: Boolean = false): Commentary {
        val text = if (showTitle) title ?: plainText else plainText ?: title
        return Commentary(
            id = id ?: idString ?: "",
            type = type,
            text = text,
            authorName = authorUsername,
            authorDisplayName = authorDisplayName,
            authorUsername = authorUsername,
            authorImage = authorImage?.toValidImage(),
            service = service,
            userId = userid ?: authorSectionLink?.userID,
            // The server gives the creation time in seconds.
            commentDate = dateCreated.takeIf { it > 0 }?.let { it * 1000 },
            sectionLinks = sectionLinks?.mapNotNull { it.toValidSectionLink() },
            canFollow = canFollow,
        )
    }
}
