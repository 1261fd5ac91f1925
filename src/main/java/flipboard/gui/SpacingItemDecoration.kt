package flipboard.gui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds horizontal spacing around items in a RecyclerView
 *
 * @param spacing the spacing between the items
 * @param spacingSides the spacing for the left of the first and right of the last item
 */
internal class SpacingItemDecoration(
    spacing: Int,
    private val spacingSides: Int = spacing
) : RecyclerView.ItemDecoration() {
    /**
     * Each side gets half the spacing, so two neighbours together give about the full gap; odd
     * values round down, e.g. 5 gives 2 per side and a gap of 4.
     */
    private val spacingMiddle: Int = spacing / 2

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapter = parent.adapter ?: return

        val position = parent.getChildAdapterPosition(view)
        when (position) {
            // With a single item the first branch wins, so its right side gets spacingMiddle, not
            // spacingSides.
            0 -> outRect.set(spacingSides, 0, spacingMiddle, 0)
            adapter.itemCount - 1 -> outRect.set(spacingMiddle, 0, spacingSides, 0)
            else -> outRect.set(spacingMiddle, 0, spacingMiddle, 0)
        }
    }
}
