package com.flipboard.commentary

/**
 * Applies the mapper to the list item at the given index.
 */
class LikesItemProvider(
    private val mapper: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when the index is outside items.
     */
    override fun invoke(it: Int) = mapper(items[it])
}
