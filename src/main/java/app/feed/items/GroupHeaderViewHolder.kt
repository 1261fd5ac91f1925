/*
 * Lays out a FranchiseHeaderItem as a horizontal row: a vertical stack of title and subtitle, then
 * a 32dp opt-out button centred vertically. The button's click listener is set once and reads the
 * header from the latest bind, so bind must run before the button can be tapped. The listener
 * passes that header's franchise to the action handler.
 */
package app.feed.items

import ads.SectionActions
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.util.setTextOrHide
import flipboard.service.Section
import app.R

/**
 * The header of a franchise group: its title and subtitle, and a button to opt out of the group
 * when the group can be opted out of.
 */
class GroupHeaderViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(column(parent.context).apply { orientation = LinearLayout.HORIZONTAL }) {
    private val titleView = text(parent.context, 18f, bold = true)
    private val subtitleView = text(parent.context, 14f)
    private val optOutButton = ImageView(parent.context).apply {
        setImageResource(R.drawable.ic_overflow)
        val size = parent.context.dp(32)
        layoutParams = LinearLayout.LayoutParams(size, size).apply { gravity = Gravity.CENTER_VERTICAL }
    }
    private lateinit var header: FranchiseHeaderItem

    init {
        val texts = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(subtitleView)
        }
        (itemView as LinearLayout).apply {
            // A width of 0 with a weight of 1 lets the texts take all the width the button leaves,
            // so a long title never pushes the button off the row.
            addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(optOutButton)
        }
        optOutButton.setOnClickListener { actionHandler.onOptOutClicked(header.franchiseItem) }
    }

    override fun bind(item: PackageItem, section: Section) {
        header = item as FranchiseHeaderItem
        titleView.setTextOrHide(header.title)
        subtitleView.setTextOrHide(header.subtitle)
        optOutButton.showIf(header.franchiseItem.optOutId != null)
    }
}
