package comments

/** What the comment input writes: a comment on the item, or a reply to one of its comments. */
enum class ComposeMode {
    COMMENT,
    REPLY_TO_COMMENT
}
