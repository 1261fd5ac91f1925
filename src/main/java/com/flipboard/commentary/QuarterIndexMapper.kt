package com.flipboard.commentary

/** Singleton that divides an index by 4. */
internal object QuarterIndexMapper : Function1<Int, Int> {

    /**
     * Integer division truncates toward zero: 7 gives 1, 8 gives 2, -5 gives -1.
     */
    override fun invoke(index: Int): Int = indexToColumn(index)

    /** Returns the index divided by 4. */
    fun indexToColumn(index: Int): Int = index / 4
}
