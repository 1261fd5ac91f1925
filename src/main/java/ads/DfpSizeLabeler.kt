/*
 * Same output as DfpSizeFormatter: width and height joined by x, e.g. 320x50.
 */
package ads

import flipboard.model.DfpAdSize

internal object DfpSizeLabeler : (DfpAdSize) -> CharSequence {
    override fun invoke(it: DfpAdSize): CharSequence {
        return "${it.width}x${it.height}"
    }
}
