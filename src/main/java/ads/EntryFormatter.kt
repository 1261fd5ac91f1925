/*
 * Renders one map entry as key=value; for example, key pos with value 2 gives pos=2.
 */
package ads

internal object EntryFormatter : (Map.Entry<String, Any?>) -> CharSequence {
    override fun invoke(it: Map.Entry<String, Any?>): CharSequence = "${it.key}=${it.value}"
}
