/*
 * Looks up items[index] and returns the selector's result for it; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package com.flipboard.commentary

class IndexedItemLookup(
    private val selector: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    fun getItemAt(index: Int): Any? {
        return selector.invoke(items[index])
    }

    override fun invoke(index: Int): Any? {
        return this.getItemAt(index)
    }
}
