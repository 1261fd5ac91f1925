/*
 * Adapts a ValidImage to the PageLayoutInfo contract. Every getter except buildKey returns a value
 * read from the image once, in init. buildKey asks the image for its best URL for the requested
 * width and height and the current display density, on every call.
 */
package ads

import android.graphics.PointF
import app.util.DisplayUtils
import com.flipboard.data.models.ValidImage

class ValidImageSource(private val image: ValidImage) : PageLayoutInfo() {
    private val title: String
    private val minItems: Int
    private val maxItems: Int
    private val dimensions: IntArray
    private val offset: PointF
    private val isScrollable: Boolean

    override fun buildKey(width: Int, height: Int): String {
        // The x and y dpi are read from DisplayUtils at call time, not at construction, so the key
        // follows the current display metrics.
        val metrics = DisplayUtils.displayMetrics
        return image.bestUrl(width, height, metrics.xdpi, metrics.ydpi)
    }

    override fun getTitle(): String {
        return title
    }

    override fun getMinItems(): Int {
        return minItems
    }

    override fun getMaxItems(): Int {
        return maxItems
    }

    override fun getDimensions(): IntArray {
        return dimensions
    }

    override fun getOffset(): PointF {
        return offset
    }

    override fun isScrollable(): Boolean {
        return isScrollable
    }

    init {
        title = image.largestUrl
        minItems = image.width
        maxItems = image.height
        dimensions = image.dominantColors
        offset = image.focusPoint
        isScrollable = image.isStill
    }
}
