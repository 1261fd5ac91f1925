package magazines

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.FLMediaView

/** A tile of the profile's lists: a square image over a title of up to two lines. */
internal class SectionTileHolder(tile: LinearLayout, val imageView: FLMediaView, val titleView: TextView) : RecyclerView.ViewHolder(tile) {

    companion object {
        /** A new tile as wide as a grid of [columns] columns across the screen allows. */
        fun create(context: Context, columns: Int): SectionTileHolder {
            val imageView = FLMediaView(context)
            val titleView = TextView(context).apply {
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            val tile = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val size = context.resources.displayMetrics.widthPixels / columns
                addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size))
                addView(titleView)
            }
            return SectionTileHolder(tile, imageView, titleView)
        }
    }
}
