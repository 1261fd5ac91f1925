/*
 * Binds a SectionItem into a column: a 140dp picture, then a row with a 32dp avatar and a bold
 * title centred beside it. Every bind sets each view again, so a recycled holder keeps nothing of
 * the section it showed before. A missing picture is hidden and a present one is loaded anew. The
 * click listener set in init opens the item of the latest bind.
 */
package app.feed.items

import ads.SectionActions
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.util.setTextOrHide
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * A section shown as a feed entry: its picture, the owner's avatar and its title. Tapping opens
 * the section.
 */
class ItemSectionViewHolder(
    private val section: Section,
    parent: ViewGroup,
    private val actionHandler: SectionActions
) : ItemViewHolder(column(parent.context)) {
    private val imageView = picture(parent.context, 140)
    private val avatarView = ImageView(parent.context).apply {
        val size = parent.context.dp(32)
        layoutParams = LinearLayout.LayoutParams(size, size)
    }
    private val titleView = text(parent.context, 16f, bold = true)
    private lateinit var sectionItem: SectionItem

    init {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(avatarView)
            addView(titleView)
        }
        (itemView as ViewGroup).apply {
            addView(imageView)
            addView(row)
        }
        itemView.setOnClickListener { actionHandler.onItemClicked(sectionItem.item, it, "layout") }
    }

    override fun bind(item: PackageItem, section: Section) {
        sectionItem = item as SectionItem
        val context = itemView.context
        val image = sectionItem.image
        imageView.showIf(image != null)
        if (image != null) {
            ImageLoader.createBuilder(context).withValidImage(image).into(imageView)
        }
        val avatar = sectionItem.avatar
        avatarView.showIf(avatar != null)
        if (avatar != null) {
            // Only the avatar is cropped to a circle; the cover picture keeps the centre crop that
            // picture() gives it.
            ImageLoader.createBuilder(context).circleCrop().withValidImage(avatar).into(avatarView)
        }
        titleView.setTextOrHide(sectionItem.title)
    }
}
