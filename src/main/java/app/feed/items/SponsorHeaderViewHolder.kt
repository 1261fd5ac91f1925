/*
 * Shows a SponsorHeaderRow as one horizontal, vertically centred row with the "presented by" text,
 * the sponsor's 32dp logo and its bold name, in that order.
 */
package app.feed.items

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import flipboard.service.Section
import flipboard.util.ImageLoader
import res.StringRes

/**
 * "Presented by" header of a sponsored section, with the sponsor's name and logo.
 */
class SponsorHeaderViewHolder(parent: ViewGroup) : ItemViewHolder(column(parent.context).apply {
    orientation = LinearLayout.HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
}) {
    // The label is the same for every sponsor, so it is set once here and bind leaves it alone.
    private val presentedByView = text(parent.context, 12f).apply { setText(StringRes.presented_by) }
    private val nameView = text(parent.context, 14f, bold = true)
    private val logoView = ImageView(parent.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        val size = parent.context.dp(32)
        layoutParams = LinearLayout.LayoutParams(size, size)
    }

    init {
        val row = itemView as LinearLayout
        row.addView(presentedByView)
        row.addView(logoView)
        row.addView(nameView)
    }

    override fun bind(item: PackageItem, section: Section) {
        val header = item as SponsorHeaderRow
        nameView.text = header.name
        val logo = header.image
        // Without a logo the name moves up beside the label, since a GONE view takes no room.
        logoView.showIf(logo != null)
        if (logo != null) {
            ImageLoader.createBuilder(itemView.context).withValidImage(logo).into(logoView)
        }
    }
}
