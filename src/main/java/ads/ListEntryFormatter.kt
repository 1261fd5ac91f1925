/*
 * Renders a string-list entry as key=list using the list's toString, e.g. k=[a, b].
 */
package ads

internal object ListEntryFormatter : (Map.Entry<String, List<String>>) -> CharSequence {
    override fun invoke(it: Map.Entry<String, List<String>>): CharSequence {
        return "${it.key}=${it.value}"
    }
}
