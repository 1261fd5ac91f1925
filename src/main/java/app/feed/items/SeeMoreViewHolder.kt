/*
 * Row that shows a see-more label for a franchise and opens the franchise's section link when
 * tapped. The label text from the layout is processed once at construction. bind stores the
 * franchise taken from a SeeMoreItem and the click handler reads it, so bind must run before any
 * tap.
 */
package app.feed.items

import ads.SectionActions
import ads.TextUtils2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.flipboard.data.models.FranchiseItem
import flipboard.model.FeedItem
import flipboard.service.Section
import res.Layouts
import res.ResIds

class SeeMoreViewHolder(
    parent: ViewGroup,
    private val actionHandler: SectionActions
) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.package_see_more, parent, false)) {
    private lateinit var franchiseItem: FranchiseItem<FeedItem>
    private val seeMoreText = itemView.findViewById<TextView>(ResIds.package_see_more_text)

    init {
        itemView.setOnClickListener(this::onClick)

        seeMoreText.text = TextUtils2.processText(seeMoreText.text)
    }

    private fun onClick(view: View) {
        val link = franchiseItem.sectionLink
        // A franchise without a section link makes the tap do nothing.
        if (link != null) {
            actionHandler.openSectionLink(link)
        }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        val item = packageItem as SeeMoreItem
        this.franchiseItem = item.franchise
    }
}
