/*
 * Shows subsection links as tappable text entries in a sideways-scrolling bar. A single horizontal
 * LinearLayout, added in init, holds the entries. setSubsectionLinks rebuilds it with one TextView
 * per link, and select keeps the tapped entry as the only selected, bold one. Selection lives only
 * in the entries' isSelected flags, so each setSubsectionLinks call resets it from
 * selectedRemoteId.
 */
package flipboard.space

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.resolveAttrData
import com.flipboard.data.models.ValidSectionLink
import res.Colors

/**
 * A row of the subsections of a topic, scrolled sideways. The subsection that is shown is marked
 * selected; tapping another tells the listener and the click callback.
 */
class TopicSpaceSubsectionsBar(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    /**
     * A HorizontalScrollView takes one direct child, so every entry goes into this row.
     */
    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        isHorizontalScrollBarEnabled = false
        // The wrap_content width lets the row grow wider than the bar, which is what makes it
        // scroll.
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setSubsectionBarVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows one entry per link; the one whose remote id is [selectedRemoteId] is selected.
     */
    fun setSubsectionLinks(
        links: List<ValidSectionLink>,
        selectedRemoteId: String?,
        listener: SubsectionsListener?,
        onSubsectionClicked: (ValidSectionLink) -> Unit
    ) {
        // Old entries are cleared first, so repeated calls don't append duplicates.
        row.removeAllViews()
        // 8dp in pixels, so 16px at density 2.0.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        for (link in links) {
            val entry = TextView(context).apply {
                text = link.title ?: link.remoteId
                setPadding(padding, padding, padding, padding)
                setTextColor(context.resolveAttrData(Colors.textPrimary))
                // A null or unmatched selectedRemoteId leaves no entry selected, and links that
                // share the id are all selected.
                isSelected = link.remoteId == selectedRemoteId
                typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                setOnClickListener {
                    select(this)
                    listener?.onSubsectionSelected(link)
                    onSubsectionClicked(link)
                }
            }
            row.addView(entry)
        }
    }

    private fun select(selected: TextView) {
        for (i in 0 until row.childCount) {
            // The cast holds because setSubsectionLinks adds only TextViews to the row.
            val entry = row.getChildAt(i) as TextView
            // Identity comparison, so only the tapped view is selected even if two entries have
            // the same text.
            entry.isSelected = entry === selected
            entry.typeface = if (entry.isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
