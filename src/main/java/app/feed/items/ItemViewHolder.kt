/*
 * Base holder whose bind receives a package item together with its section.
 */
package app.feed.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.service.Section

abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: PackageItem, section: Section)
}
