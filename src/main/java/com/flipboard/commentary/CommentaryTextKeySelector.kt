package com.flipboard.commentary

import com.flipboard.data.models.Commentary

/**
 * Key selector of the likes list; the id must be present.
 */
internal object CommentaryTextKeySelector : Function1<Commentary, Any> {
    /**
     * Throws NullPointerException for a commentary without an id, so every listed item needs one.
     */
    override fun invoke(it: Commentary): Any = it.id!!
}
