package app.feed.items

import ads.SectionActions
import android.view.ViewGroup
import app.util.setTextOrHide
import flipboard.service.Section

/**
 * The header of a community feed: the community's name and description. Tapping the name opens
 * the community's menu.
 */
class CommunityHeaderViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(column(parent.context)) {
    private val titleView = text(parent.context, 24f, bold = true)
    private val descriptionView = text(parent.context, 14f)

    init {
        (itemView as ViewGroup).apply {
            addView(titleView)
            addView(descriptionView)
        }
        titleView.setOnClickListener { actionHandler.showSectionMenu(it, "layout") }
    }

    override fun bind(item: PackageItem, section: Section) {
        titleView.text = section.title
        descriptionView.setTextOrHide(section.info.description)
    }
}
