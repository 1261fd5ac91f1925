package comments

import flipboard.gui.FLMentionEditText
import flipboard.model.Commentary
import flipboard.model.ItemFromServer

/**
 * The target of the comment being written in [input]: the item it goes to ([server], when it is
 * not the commented item itself) and, for a reply, the comment replied to.
 */
class CommentComposer(val input: FLMentionEditText) {
    var server: ItemFromServer? = null
    var commentary: Commentary? = null
    var mode: ComposeMode = ComposeMode.COMMENT
}
