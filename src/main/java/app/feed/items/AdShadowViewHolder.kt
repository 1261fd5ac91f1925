package app.feed.items

import android.view.ViewGroup
import android.widget.FrameLayout
import flipboard.service.Section

/**
 * Keeps the place of a video ad that is drawn over the feed by the floating view coordinator: an
 * empty row as tall as the ad's view.
 */
class AdShadowViewHolder(parent: ViewGroup) : ItemViewHolder(FrameLayout(parent.context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}) {
    override fun bind(item: PackageItem, section: Section) {
        val adView = (item as AdShadowItem).adHolder.view
        val height = adView?.height?.takeIf { it > 0 } ?: adView?.layoutParams?.height
        itemView.layoutParams = itemView.layoutParams.apply {
            this.height = height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
