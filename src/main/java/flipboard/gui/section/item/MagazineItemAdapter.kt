/*
 * Builds the carousel tiles in code, with no layout file. onCreateViewHolder makes a vertical
 * LinearLayout with a square image above a title of at most two lines. onBindViewHolder fills a
 * tile from the SectionItem at its position. TileHolder keeps direct references to both child
 * views, so binding needs no view lookups. The item list is fixed when the adapter is built, and
 * nothing here tells the RecyclerView of changes.
 */
package flipboard.gui.section.item

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.SectionActions
import app.feed.items.SectionItem
import flipboard.gui.FLMediaView
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * The magazines of a carousel in [section]: each tile shows the magazine's image and title, and a
 * tap opens it through [actionHandler].
 */
class MagazineItemAdapter(
    private val section: Section,
    private val actionHandler: SectionActions,
    private val items: List<SectionItem>,
) : RecyclerView.Adapter<MagazineItemAdapter.TileHolder>() {

    class TileHolder(val tile: LinearLayout, val imageView: FLMediaView, val titleView: TextView) : RecyclerView.ViewHolder(tile)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder {
        val context = parent.context
        /**
         * The tile side is two fifths of the screen width: on a 1080 px wide screen each image is
         * 432 by 432 px, so about two and a half tiles show across.
         */
        val size = context.resources.displayMetrics.widthPixels * 2 / 5
        val imageView = FLMediaView(context)
        val titleView = TextView(context).apply {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
        val tile = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(imageView, LinearLayout.LayoutParams(size, size))
            addView(titleView, LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return TileHolder(tile, imageView, titleView)
    }

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val sectionItem = items[position]
        holder.titleView.text = sectionItem.title
        ImageLoader.createBuilder(holder.tile.context).withValidImage(sectionItem.image).into(holder.imageView)
        // The listener is set again on every bind, so a recycled tile opens the magazine now at
        // its position, not the one it first showed.
        holder.tile.setOnClickListener { actionHandler.openSectionLink(sectionItem.item.link) }
    }

    override fun getItemCount(): Int = items.size
}
