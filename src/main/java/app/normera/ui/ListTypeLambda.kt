/*
 * Gives a list position its content type, which may be null, by applying typeSelector to
 * items[index].
 */
package app.normera.ui

import model.Mention

/**
 * Lambda Capture: [typeSelector], [items]
 */
class ListTypeLambda(
    private val typeSelector: (Any?) -> Any?,
    private val items: MutableList<Mention>
) : (Int) -> Any? {
    fun typeAt(index: Int): Any? = typeSelector(items[index])

    override fun invoke(index: Int): Any? = typeAt(index)
}
