package ads

import android.graphics.PointF

/**
 * Definition of a page layout.
 */
abstract class PageLayoutInfo private constructor() {
    /**
     * title of the layout
     */
    abstract val title: String

    /**
     * dimensions of the page
     */
    abstract val dimensions: IntArray

    /**
     * Offset within the tile
     */
    abstract val offset: PointF

    /**
     * Indicates whether or not the page is scrollable
     */
    abstract val isScrollable: Boolean

    /**
     * Minimum number of items for this layout.
     */
    abstract val minItems: Int

    /**
     * Maximum number of items for this layout.
     */
    abstract val maxItems: Int

    /**
     * Build a key string for the page layout at the given row and column.
     */
    abstract fun buildKey(row: Int, column: Int): String
}
