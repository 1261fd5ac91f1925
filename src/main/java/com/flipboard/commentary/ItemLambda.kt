package com.flipboard.commentary

/** Maps an index to the transformed list item at that index. */
class ItemLambda(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {

    fun itemAt(index: Int): Any? = transform.invoke(items[index])

    override fun invoke(value: Any?): Any? {
        // Throws ClassCastException unless value is a Number. Fractions truncate, so 2.7 reads
        // index 2.
        return itemAt((value as Number).toInt())
    }
}
