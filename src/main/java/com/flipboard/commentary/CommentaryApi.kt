package com.flipboard.commentary

import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidImage
import com.google.gson.Gson
import flipboard.model.MentionLink
import flipboard.model.toValidSectionLink
import flipboard.toolbox.usage.UsageEvent
import mentions.Mention
import flipboard.model.Commentary as ServerCommentary

/** A comment the server refused as hurtful; it can be posted anyway with force. */
class ToxicCommentException(message: String?) : Exception(message)

/** A commentary call the server answered with an error. */
class CommentaryException(message: String?) : Exception(message)

/**
 * The commentary of items on the server: their comments (each reply right after the comment it
 * answers, comments of muted authors left out), likes and flips; posting, deleting and reporting
 * comments and blocking their authors.
 */
class CommentaryApi(
    private val service: CommentaryService,
    private val mutedAuthors: () -> List<String>,
    private val usageEventFactory: (UsageEvent.EventCategory, UsageEvent.EventAction, String, String) -> UsageEvent,
) {
    /** An item's commentary, split by kind. */
    data class ItemCommentary(
        val comments: List<Commentary>,
        val likes: List<Commentary>,
        val flips: List<Commentary>,
    )

    suspend fun getCommentary(itemId: String): ItemCommentary {
        val result = service.getComments(itemId)
        if (!result.success) throw CommentaryException(result.errormessage)
        val entries = result.items.orEmpty().firstOrNull { it.id == itemId }?.commentary.orEmpty()
        val muted = mutedAuthors().toSet()
        val visible = entries.filter { it.userid !in muted && it.authorUsername !in muted }
        return ItemCommentary(
            comments = threaded(visible.filter { it.type == TYPE_COMMENT }),
            likes = visible.filter { it.type == TYPE_LIKE }.map { it.toCommentary() },
            flips = visible.filter { it.type == TYPE_FLIP }.map { it.toCommentary() },
        )
    }

    /**
     * Posts the comment (a reply to parentId when given) and returns its id. A comment the server
     * takes for hurtful throws ToxicCommentException, unless force is set.
     */
    suspend fun postComment(itemId: String, text: String, mentions: List<Mention>, parentId: String?, force: Boolean): String? {
        val taken = HashSet<Int>()
        val links = mentions.mapNotNull { mention ->
            var start = text.indexOf(mention.trigger, ignoreCase = true)
            // Mentions with the same trigger take its places in turn, whatever their order
            while (start >= 0 && !taken.add(start)) start = text.indexOf(mention.trigger, start + 1, ignoreCase = true)
            if (start < 0) return@mapNotNull null
            Gson().toJson(MentionLink().apply {
                type = LINK_TYPE_USER
                userid = mention.userId
                username = mention.username
                this.start = start
                length = mention.trigger.length
            })
        }
        val result = service.reply(itemId, text, links, parentId, force)
        if (!result.success) {
            if (result.errorcode == ERROR_TOXIC) throw ToxicCommentException(result.displaymessage ?: result.errormessage)
            throw CommentaryException(result.errormessage)
        }
        usageEventFactory(UsageEvent.EventCategory.social, UsageEvent.EventAction.comment, itemId, TYPE_COMMENT).submit()
        return result.result?.get("id") as? String
    }

    suspend fun deleteComment(itemId: String, commentId: String) {
        val result = service.removeReply(itemId, commentId)
        if (!result.success) throw CommentaryException(result.errormessage)
    }

    suspend fun reportComment(itemId: String, comment: Commentary) {
        val result = service.flagComment(itemId, FLAG_TYPE_COMMENT, comment.id, comment.userId)
        if (!result.success) throw CommentaryException(result.errormessage)
    }

    suspend fun blockUser(comment: Commentary) {
        val userId = comment.userId ?: throw CommentaryException(null)
        val result = service.blockUsers(listOf(userId), comment.service ?: SERVICE_FLIPBOARD)
        if (!result.success) throw CommentaryException(result.errormessage)
    }

    /** The comments oldest first, each followed by its replies (and theirs). */
    private fun threaded(comments: List<ServerCommentary>): List<Commentary> {
        val byDate = comments.sortedBy { it.dateCreated }
        val ids = byDate.map { it.id }.toSet()
        val replies = byDate.filter { it.parentCommentId in ids }.groupBy { it.parentCommentId }
        val result = ArrayList<Commentary>()
        fun add(comment: ServerCommentary, isReply: Boolean) {
            result += comment.toCommentary(isReply)
            replies[comment.id].orEmpty().forEach { add(it, true) }
        }
        // A reply whose comment is gone shows as a comment of its own
        byDate.filter { it.parentCommentId !in ids }.forEach { add(it, false) }
        return result
    }

    private fun ServerCommentary.toCommentary(isReply: Boolean = false): Commentary = Commentary(
        id = id,
        type = type,
        text = text,
        authorName = authorDisplayName ?: authorUsername,
        authorDisplayName = authorDisplayName,
        authorUsername = authorUsername,
        authorImage = authorImage?.url?.let { ValidImage.create(avatarUrl = it) },
        service = service,
        userId = userid,
        // The server counts in seconds
        commentDate = dateCreated.takeIf { it > 0 }?.times(1000),
        repliedTo = isReply,
        sectionLinks = sectionLinks?.mapNotNull { it.toValidSectionLink() },
    )

    private companion object {
        const val TYPE_COMMENT = "comment"
        const val TYPE_LIKE = "like"
        const val TYPE_FLIP = "share"
        const val LINK_TYPE_USER = "user"
        const val FLAG_TYPE_COMMENT = "comment"
        const val SERVICE_FLIPBOARD = "flipboard"
        const val ERROR_TOXIC = 1108
    }
}
