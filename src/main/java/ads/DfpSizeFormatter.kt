/*
 * Formats an ad size as width x height; for example, 300 and 250 give 300x250.
 */
package ads

import flipboard.model.DfpAdSize

internal object DfpSizeFormatter : (DfpAdSize) -> CharSequence {
    override fun invoke(it: DfpAdSize): CharSequence = "${it.width}x${it.height}"
}
