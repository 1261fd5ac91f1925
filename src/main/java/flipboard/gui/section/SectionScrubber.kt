package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * The bar along the edge of flipped pages showing how far into the section the reader is; pages
 * leave [measuredChildHeight] free for it and draw it over themselves ([drawScrubber]).
 *
 * @param pageIndex the page shown
 * @param pageCount the pages of the section loaded so far
 */
class SectionScrubber(context: Context) : View(context) {
    var pageIndex: Int = 0
    var pageCount: Int = 0

    private val barHeight = (4 * context.resources.displayMetrics.density).toInt()
    private val trackPaint = Paint().apply { color = 0x1F000000 }
    private val thumbPaint = Paint().apply { color = 0x99000000.toInt() }

    /** The height the bar takes from the page. */
    val measuredChildHeight: Int
        get() = measuredHeight

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barHeight)
    }

    /**
     * Draws the bar at the bottom of [canvas], or along its right edge when pages flip
     * [vertical]ly.
     */
    fun drawScrubber(canvas: Canvas, vertical: Boolean) {
        val length = if (vertical) canvas.height.toFloat() else canvas.width.toFloat()
        val thumbLength = if (pageCount > 0) length / pageCount else length
        val thumbStart = if (pageCount > 0) thumbLength * pageIndex.coerceIn(0, pageCount - 1) else 0f
        if (vertical) {
            val left = canvas.width - barHeight.toFloat()
            canvas.drawRect(left, 0f, canvas.width.toFloat(), length, trackPaint)
            canvas.drawRect(left, thumbStart, canvas.width.toFloat(), thumbStart + thumbLength, thumbPaint)
        } else {
            val top = canvas.height - barHeight.toFloat()
            canvas.drawRect(0f, top, length, canvas.height.toFloat(), trackPaint)
            canvas.drawRect(thumbStart, top, thumbStart + thumbLength, canvas.height.toFloat(), thumbPaint)
        }
    }
}
