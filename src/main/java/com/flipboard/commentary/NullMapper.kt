package com.flipboard.commentary

/**
 * Content type mapper of the flips list that always yields null.
 */
object NullMapper : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(any: Any?) = null
}
