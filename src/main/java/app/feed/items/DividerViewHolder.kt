package app.feed.items

import android.view.View
import android.view.ViewGroup
import app.util.resolveAttrData
import flipboard.service.Section
import res.Colors
import res.Dimens2

/**
 * The line between two full-width rows.
 */
class DividerViewHolder(parent: ViewGroup) : ItemViewHolder(View(parent.context).apply {
    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        parent.resources.getDimensionPixelSize(Dimens2.DIVIDER_HEIGHT)
    )
    setBackgroundColor(parent.context.resolveAttrData(Colors.DIVIDER))
}) {
    override fun bind(item: PackageItem, section: Section) {
        // A divider shows nothing of its own.
    }
}
