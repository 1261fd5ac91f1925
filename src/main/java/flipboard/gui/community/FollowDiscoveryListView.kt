/*
 * Rebuilds the card from scratch on every showItems call: old views are removed, then the title,
 * the subtitle and one row per section-link entry are added, and entries of any other kind are
 * skipped. Each row's title opens the linked section, and its follow button is bound to a new
 * Section made from the same link, both with "follow_discovery" as the nav value. The height cap
 * is applied in onMeasure, which turns the parent's height spec into an AT_MOST spec no larger
 * than maxHeight.
 */
package flipboard.gui.community

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.flipboard.data.models.FranchiseItem
import com.flipboard.data.models.SectionLinkEntry
import flipboard.gui.FollowButton
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A card of sections to follow: the group's title and subtitle, then one row per section with its
 * title (opening it) and a follow button. The card is never taller than [maxHeight].
 */
class FollowDiscoveryListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The largest height the card takes, in pixels; 0 for no limit. */
    var maxHeight: Int = 0
        set(value) {
            field = value
            // A new cap counts only at the next measure pass, so a layout is requested.
            requestLayout()
        }

    init {
        orientation = VERTICAL
    }

    fun showItems(section: Section, group: FranchiseItem<FeedItem>) {
        removeAllViews()
        val padding = (16 * resources.displayMetrics.density).toInt()
        // 16 dp on every side, e.g. 48 px at density 3.0; each row uses half of it above and
        // below.
        setPadding(padding, padding, padding, padding)
        group.title?.let { addView(TextView(context).apply { text = it; setTypeface(typeface, Typeface.BOLD) }) }
        group.subtitle?.let { addView(TextView(context).apply { text = it }) }
        group.entries.filterIsInstance<SectionLinkEntry<FeedItem>>().forEach { entry ->
            val link = entry.targetLink
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, padding / 2, 0, padding / 2)
            }
            val title = TextView(context).apply {
                // The link's remoteId is shown when the link has no title.
                text = link.title ?: link.remoteId
                setOnClickListener { SectionLauncher.createFromValidLink(link).open(context, "follow_discovery") }
            }
            // Width 0 with weight 1 gives the title all the width the follow button leaves.
            row.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            row.addView(FollowButton(context).apply {
                from = "follow_discovery"
                this.section = Section(link)
            })
            addView(row)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = if (maxHeight > 0) {
            val size = MeasureSpec.getSize(heightMeasureSpec)
            // An UNSPECIFIED spec carries no usable size, so the cap alone is used; otherwise the
            // smaller one wins. Example: parent offers 800 px, maxHeight 500 gives AT_MOST 500;
            // parent offers 300 gives AT_MOST 300.
            val limit = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
            // AT_MOST also replaces an EXACTLY spec, so the card may end up shorter than the
            // parent asked for.
            MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
        } else {
            // A maxHeight of 0 or less passes the parent's spec through unchanged.
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, spec)
    }
}
