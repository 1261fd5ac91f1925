package ads

import android.graphics.PointF

/**
 * An image as the image loader sees it. Its subclasses still give the values
 * under the names of a page layout: the title is the image's URL, the item counts are its width
 * and height, the dimensions are its dominant colours, the offset is its focus point, "scrollable"
 * tells that it is still, and the key for a size is the best URL for it.
 */
abstract class PageLayoutInfo {
    /**
     * The image's (largest) URL
     */
    abstract fun getTitle(): String

    /**
     * The image's dominant colours
     */
    abstract fun getDimensions(): IntArray?

    /**
     * The image's focus point
     */
    abstract fun getOffset(): PointF?

    /**
     * Whether the image is still (not animated)
     */
    abstract fun isScrollable(): Boolean

    /**
     * The image's width.
     */
    abstract fun getMinItems(): Int

    /**
     * The image's height.
     */
    abstract fun getMaxItems(): Int

    /**
     * The best URL for showing the image at the given width and height.
     */
    abstract fun buildKey(row: Int, column: Int): String

    val originalUrl: String
        get() = getTitle()

    val width: Int
        get() = getMinItems()

    val height: Int
        get() = getMaxItems()

    val dominantColors: IntArray
        get() = getDimensions() ?: IntArray(0)

    val focusPoint: PointF?
        get() = getOffset()

    val animated: Boolean
        get() = !isScrollable()

    fun getBestUrl(width: Int, height: Int): String = buildKey(width, height)
}
