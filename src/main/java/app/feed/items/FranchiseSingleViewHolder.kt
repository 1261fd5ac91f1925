/*
 * Shows a FranchiseSingleItem as a column: the group title, a 180dp picture, a bold title and a
 * 12sp publisher line. Each bind wraps the single child in a CoverItemHolder, which picks the
 * picture, title and publisher for that kind of entry. The click listener is set once in init and
 * reads the item from the latest bind.
 */
package app.feed.items

import ads.SectionActions
import android.view.ViewGroup
import app.util.setTextOrHide
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * A franchise with one entry: the franchise's title above the entry's picture, title and
 * publisher. Tapping opens the entry.
 */
class FranchiseSingleViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(column(parent.context)) {
    private val groupTitleView = text(parent.context, 18f, bold = true)
    private val imageView = picture(parent.context, 180)
    private val titleView = text(parent.context, 16f, bold = true)
    private val publisherView = text(parent.context, 12f)
    private lateinit var single: FranchiseSingleItem

    init {
        (itemView as ViewGroup).apply {
            addView(groupTitleView)
            addView(imageView)
            addView(titleView)
            addView(publisherView)
        }
        itemView.setOnClickListener { actionHandler.onItemClicked(single.child, it, "layout") }
    }

    override fun bind(item: PackageItem, section: Section) {
        single = item as FranchiseSingleItem
        val cover = CoverItemHolder(single.child)
        groupTitleView.setTextOrHide(single.title)
        val image = cover.image
        // The picture takes no room when the entry has none, and an image is loaded only when
        // there is one.
        imageView.showIf(image != null)
        if (image != null) {
            ImageLoader.createBuilder(itemView.context).withValidImage(image).into(imageView)
        }
        titleView.setTextOrHide(cover.title)
        publisherView.setTextOrHide(cover.publisherName)
    }
}
