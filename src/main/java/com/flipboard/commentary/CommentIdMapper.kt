/*
 * Maps each Commentary to its id; a null id throws NullPointerException through the !! operator.
 */
package com.flipboard.commentary

import com.flipboard.data.models.Commentary

internal object CommentIdMapper : Function1<Commentary, Any> {

    override fun invoke(it: Commentary): Any {
        return it.id!!
    }
}
