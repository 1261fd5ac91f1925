/*
 * Binds the today-tab header: the title comes from AttributionFormatter and the context, not from
 * the item, while the description comes from the item.
 */
package app.feed.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import ads.AttributionFormatter
import app.util.setTextOrHide
import flipboard.service.Section
import res.Layouts
import res.ResIds

class TodayHeaderViewHolder(parent: ViewGroup) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.feed_header_today_tab, parent, false)) {
    private val titleView: TextView = itemView.findViewById(ResIds.feed_header_today_tab_title)
    private val descriptionView: TextView = itemView.findViewById(ResIds.feed_header_today_tab_description)
    private lateinit var headerItem: TodayHeaderItem

    override fun bind(item: PackageItem, section: Section) {
        // Throws ClassCastException for any item that is not a TodayHeaderItem.
        headerItem = item as TodayHeaderItem

        titleView.text = AttributionFormatter.todayTitle(itemView.context)
        descriptionView.setTextOrHide(headerItem.description)
    }
}
