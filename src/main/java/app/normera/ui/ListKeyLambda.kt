/*
 * Gives a list position its key by applying keySelector to the Mention at that index in items.
 */
package app.normera.ui

import model.Mention

/**
 * Lambda Capture: [keySelector], [items]
 */
class ListKeyLambda(
    private val keySelector: (Any?) -> Any,
    private val items: MutableList<Mention>
) : (Int) -> Any {
    fun keyAt(index: Int): Any = keySelector(items[index])

    override fun invoke(index: Int): Any = keyAt(index)
}
