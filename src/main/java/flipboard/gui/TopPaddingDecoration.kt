package flipboard.gui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds [topPadding] above each of the first [itemCount] items of a list.
 */
class TopPaddingDecoration(private val itemCount: Int, private val topPadding: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position < itemCount) {
            outRect.top = topPadding
        }
    }
}
