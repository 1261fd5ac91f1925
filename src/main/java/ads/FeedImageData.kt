/*
 * Presents an Image as PageLayoutInfo by copying its fields once at construction; later changes to
 * the image do not reach those copies. By the code, getTitle returns the largest URL, getMinItems
 * the original width, getMaxItems the original height, isScrollable the still flag, getDimensions
 * the dominant colors and getOffset the focus point.
 */
package ads

import android.graphics.PointF
import flipboard.model.Image

class FeedImageData(private val image: Image) : PageLayoutInfo() {
    private val url = image.largestAvailableUrl
    private val originalWidth: Int = image.original_width
    private val originalHeight: Int = image.original_height
    private val colors: IntArray? = image.dominantColors
    private val focus = image.focus
    private val still = image.isStill

    /**
     * Unlike the other overrides, this asks the image on every call, so the URL follows the given
     * size.
     */
    override fun buildKey(contentWidth: Int, containerHeight: Int): String {
        return image.getBestFitUrl(contentWidth, containerHeight)
    }

    override fun getTitle(): String {
        return url
    }

    override fun getOffset(): PointF? {
        return focus
    }

    override fun getMinItems(): Int {
        return originalWidth
    }

    override fun getMaxItems(): Int {
        return originalHeight
    }

    override fun isScrollable(): Boolean {
        return still
    }

    override fun getDimensions(): IntArray? {
        return colors
    }
}
