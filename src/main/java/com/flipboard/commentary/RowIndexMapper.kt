package com.flipboard.commentary

/** Singleton that divides an index by 4. */
internal object RowIndexMapper : Function1<Int, Int> {

    /**
     * Integer division truncates toward zero: 7 gives 1, 8 gives 2, -5 gives -1.
     */
    override fun invoke(index: Int): Int = indexToSpan(index)

    /** Returns the index divided by 4. */
    fun indexToSpan(index: Int): Int = index / 4
}
