package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import flipboard.gui.section.item.ItemViewHolder
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate

/**
 * Drawn behind the items of a page: the thin lines between the areas of the page's template.
 * Full-bleed pages get no lines.
 */
class PageContentView(context: Context) : View(context) {
    private var template: SectionPageTemplate? = null
    private var landscape = false
    private var fullBleed = false
    private val dividerPaint = Paint().apply {
        color = 0x1F000000
        strokeWidth = context.resources.displayMetrics.density
    }

    /**
     * Takes the page's layout; the items and their views are laid out by the page itself.
     */
    fun bindItems(template: SectionPageTemplate, items: List<FeedItem>, holders: List<ItemViewHolder>, fullBleed: Boolean) {
        this.template = template
        this.fullBleed = fullBleed
        invalidate()
    }

    /**
     * Picks the template's areas for the page's orientation.
     */
    fun setSubViewsOrientation(landscape: Boolean) {
        if (this.landscape != landscape) {
            this.landscape = landscape
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val template = template ?: return
        if (fullBleed) {
            return
        }
        val w = width.toFloat()
        val h = height.toFloat()
        for (area in template.getAreas(landscape)) {
            val left = area.getX(landscape) * w
            val top = area.getY(landscape) * h
            val right = left + area.getWidth(landscape) * w
            val bottom = top + area.getHeight(landscape) * h
            // Lines only between areas, not along the page's edges.
            if (right < w - 1) {
                canvas.drawLine(right, top, right, bottom, dividerPaint)
            }
            if (bottom < h - 1) {
                canvas.drawLine(left, bottom, right, bottom, dividerPaint)
            }
        }
    }
}
