/*
 * Returns the selector applied to items[index]; an index that is not within items throws
 * IndexOutOfBoundsException.
 */
package com.flipboard.commentary

class IndexedItemSelector(
    private val selector: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    fun selectItemAt(index: Int): Any? {
        return selector.invoke(items[index])
    }

    override fun invoke(index: Int): Any? {
        return this.selectItemAt(index)
    }
}
