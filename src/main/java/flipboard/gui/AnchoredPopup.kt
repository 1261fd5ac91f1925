/*
 * Builds a popup window whose content is a padded text label on the primary text colour,
 * optionally led by a small triangle drawn in that same colour, so the two read as one shape. The
 * constructor assembles the content and sizes the window to wrap it. Later, show() places it
 * against the anchor by orientation, and setDismissible switches focus. The popup's orientation
 * drives three things together: the content's stacking direction, the arrow's size and the arrow's
 * shape.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import res.R

/**
 * A hint shown next to a view: below it ([Orientation.VERTICAL]) or beside it
 * ([Orientation.HORIZONTAL]), optionally with an arrow pointing at it. A tap on the hint runs
 * [onClick].
 */
class AnchoredPopup(
    context: Context,
    private val anchorView: View,
    private val orientation: Orientation,
    @StringRes textRes: Int,
    showArrow: Boolean = false,
    onClick: ((AnchoredPopup) -> Unit)? = null,
) : PopupWindow(context) {

    enum class Orientation {
        VERTICAL,
        HORIZONTAL,
    }

    init {
        val density = context.resources.displayMetrics.density
        // 12 dp turned into pixels by the screen density; at a density of 2.0 this is 24 px on
        // every side of the label.
        val padding = (12 * density).toInt()
        val background = ContextCompat.getColor(context, R.color.text_primary)
        val text = TextView(context).apply {
            setText(textRes)
            setTextColor(ContextCompat.getColor(context, android.R.color.white))
            setBackgroundColor(background)
            setPadding(padding, padding, padding, padding)
        }
        val content = LinearLayout(context).apply {
            // The content stacks in the popup's direction, and the arrow is added before the text,
            // so it ends up above the label (vertical) or left of it (horizontal), facing the
            // anchor.
            this.orientation = if (this@AnchoredPopup.orientation == Orientation.VERTICAL) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            if (showArrow) {
                val size = (8 * density).toInt()
                // With size = 8 dp, the vertical arrow is 16 dp wide and 8 dp tall; the horizontal
                // branch swaps these to 8 dp wide and 16 dp tall. At a density of 2.0 that is
                // 32×16 px against 16×32 px.
                addView(ArrowView(context, background, this@AnchoredPopup.orientation), LinearLayout.LayoutParams(size * 2, size).apply {
                    gravity = Gravity.CENTER
                    if (this@AnchoredPopup.orientation == Orientation.HORIZONTAL) {
                        width = size
                        height = size * 2
                    }
                })
            }
            addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The listener sits on the whole content row, so a tap on the arrow counts as well as
            // a tap on the text.
            setOnClickListener { onClick?.invoke(this@AnchoredPopup) }
        }
        contentView = content
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent window background, so only the label and the arrow show around the
        // content.
        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * A dismissible popup also closes with the back key.
     */
    fun setDismissible(dismissible: Boolean) {
        isFocusable = dismissible
    }

    fun show() {
        // showAsDropDown needs the anchor to be in a window; an unattached anchor makes show()
        // return without showing anything.
        if (!anchorView.isAttachedToWindow) {
            return
        }
        when (orientation) {
            Orientation.VERTICAL -> showAsDropDown(anchorView)
            // The x offset of the anchor's width moves the popup to the anchor's right edge. The y
            // offset of minus its height lifts it from below the anchor up to the anchor's top
            // line.
            Orientation.HORIZONTAL -> showAsDropDown(anchorView, anchorView.width, -anchorView.height)
        }
    }

    /** The triangle pointing back at the anchor: up for a popup below it, left for one beside it. */
    private class ArrowView(context: Context, color: Int, private val orientation: Orientation) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val path = Path()

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat()
            val h = height.toFloat()
            // The Path is reused on every draw, so it is cleared first; otherwise each draw would
            // add another triangle.
            path.reset()
            if (orientation == Orientation.VERTICAL) {
                // Bottom-left, then top-centre, then bottom-right: the point faces up toward an
                // anchor above.
                path.moveTo(0f, h)
                path.lineTo(w / 2, 0f)
                path.lineTo(w, h)
            } else {
                // Top-right, then middle-left, then bottom-right: the point faces left toward an
                // anchor beside it.
                path.moveTo(w, 0f)
                path.lineTo(0f, h / 2)
                path.lineTo(w, h)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }
}
