/*
 * A selector that ignores its argument and always returns null.
 */
package app.normera.ui

object NullKeyLambda : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
