/*
 * Maps a Mention to its key, returned untyped as Any.
 */
package app.normera.ui

import l6.Mention

internal object ItemIdSelector : Function1<Mention, Any> {
    override fun invoke(it: Mention): Any {
        return it.key
    }
}
