/*
 * View holder for the row that reports hidden or muted sources. It shows a message taken from the
 * bound item and has a button that opens the mute management dialog.
 */
package app.feed.items

import ads.SectionActions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.Layouts
import app.res.ResIds
import flipboard.service.Section

class HiddenSourcesViewHolder(parent: ViewGroup, private val actionHandler: SectionActions): ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.hidden_item, parent, false)) {
    private val message: TextView = itemView.findViewById(ResIds.hidden_item_message)
    private val manageButton: View = itemView.findViewById(ResIds.manage_muted_sources)

    init {
        // Wired once, in the constructor, so the button keeps working through every rebind without
        // being set again.
        manageButton.setOnClickListener { actionHandler.openMuteDialog() }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // The bound item must be an AdPlaceholderRow, or this cast throws.
        val sourcesItem = packageItem as AdPlaceholderRow
        // Line breaks in the string resource are turned into spaces, so the message reads as one
        // line of text.
        message.text = itemView.context.getString(sourcesItem.messageResId).replace("\n", " ")
    }
}
