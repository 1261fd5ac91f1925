/*
 * Maps each Mention to its id.
 */
package com.flipboard.commentary

import mentions.Mention

internal object ItemIdSelector : Function1<Mention, Any?> {
    override fun invoke(it: Mention): Any? {
        return it.id
    }
}
