/*
 * Ignores its argument and returns null, just as DiscardVoidLambda does.
 */
package com.flipboard.commentary

object NoOpReturnNull : Function1<Any?, Void?> {
    override fun invoke(p: Any?): Void? = null
}
