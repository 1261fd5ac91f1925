package mentions

import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink

/**
 * A text with the people it mentions. The text keeps each mention's trigger ("@name"); the mention
 * list holds only mentions whose trigger the text still contains. Text fields with mentions change
 * the text in place as the user types.
 */
class MentionText(
    text: String = "",
    mentions: List<Mention> = emptyList(),
) {
    var text: String = text
        set(value) {
            field = value
            // A mention whose trigger was deleted is no longer part of the text
            mentions.retainAll { value.contains(it.trigger, ignoreCase = true) }
        }

    val mentions: MutableList<Mention> = mentions.toMutableList()

    /** The text as readers see it: each trigger replaced by the mentioned person's name. */
    val copyText: String
        get() = mentions.fold(text) { acc, mention ->
            acc.replace(mention.trigger, mention.displayName, ignoreCase = true)
        }

    /**
     * The "@" word the cursor at [cursor] stands in, without the "@", or null when the cursor is
     * not in one. "hi @an" with the cursor at the end gives "an".
     */
    fun mentionQueryAt(cursor: Int): String? {
        val end = cursor.coerceIn(0, text.length)
        val start = text.lastIndexOf('@', end - 1)
        if (start < 0) return null
        // The "@" must start a word, and the query must not contain a space
        if (start > 0 && !text[start - 1].isWhitespace()) return null
        val query = text.substring(start + 1, end)
        return query.takeIf { q -> q.none { it.isWhitespace() } }
    }

    /**
     * A copy in which the "@" word ending at [cursor] is replaced by the mention's trigger and a
     * space, with the mention added. Without such a word the trigger is appended.
     */
    fun withMention(mention: Mention, cursor: Int = text.length): MentionText {
        val end = cursor.coerceIn(0, text.length)
        val query = mentionQueryAt(end)
        val start = if (query != null) end - query.length - 1 else end
        val prefix = text.substring(0, start)
        val separator = if (query == null && prefix.isNotEmpty() && !prefix.last().isWhitespace()) " " else ""
        val newText = prefix + separator + mention.trigger + " " + text.substring(end)
        return MentionText(newText, mentions.filter { it.remoteId != mention.remoteId } + mention)
    }

    override fun equals(other: Any?): Boolean =
        other is MentionText && other.text == text && other.mentions == mentions

    override fun hashCode(): Int = 31 * text.hashCode() + mentions.hashCode()

    override fun toString(): String = "MentionText(text=$text, mentions=$mentions)"

    companion object {
        /**
         * The text with a mention for every user link whose trigger ("@" and the user name) the
         * text contains. Links without a user name mention no one.
         */
        fun create(text: String, links: List<ValidSectionLink>?): MentionText {
            val mentions = links.orEmpty().mapNotNull { link ->
                val username = link.username ?: return@mapNotNull null
                Mention(
                    remoteId = link.remoteId,
                    displayName = link.title ?: username,
                    username = username,
                    userId = link.userID,
                    imageUrl = link.image?.url,
                )
            }.filter { text.contains(it.trigger, ignoreCase = true) }
            return MentionText(text, mentions.distinctBy { it.remoteId })
        }

        /** The comment's text with the people its section links mention. */
        fun from(commentary: Commentary): MentionText =
            create(commentary.text ?: "", commentary.sectionLinks)
    }
}
