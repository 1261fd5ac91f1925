/*
 * Ignores its argument and always returns null.
 */
package com.flipboard.commentary

object DiscardVoidLambda : Function1<Any?, Void?> {
    override fun invoke(p: Any?): Void? = null
}
