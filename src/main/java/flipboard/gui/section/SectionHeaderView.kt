package flipboard.gui.section

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.flipboard.data.models.ValidSectionLink
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.topicheader.TopicHeaderView
import flipboard.service.Section
import flipboard.space.SubsectionsListener
import res.R

/**
 * The header of a page: either the section's toolbar ([setToolbar]) or a title row, in one of the
 * page's header styles (plain, overlaid on the page, franchise, or the sub-section header of a
 * follow page).
 */
class SectionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** The toolbar shown, when the header shows one. */
    var toolbar: FLToolbar? = null
        private set

    private val upButton = ImageView(context).apply {
        setImageResource(R.drawable.ic_navigation_back)
        visibility = GONE
    }
    private val titleView = TextView(context).apply {
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER_VERTICAL
        textSize = 18f
    }
    private val titleRow = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(upButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(titleView, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        visibility = GONE
    }

    init {
        orientation = VERTICAL
        addView(titleRow, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows [toolbar] in place of the title row (and of an earlier toolbar).
     */
    fun setToolbar(toolbar: FLToolbar) {
        this.toolbar?.let { removeView(it) }
        (toolbar.parent as? ViewGroup)?.removeView(toolbar)
        addView(toolbar, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this.toolbar = toolbar
        titleRow.visibility = GONE
    }

    private fun showTitle(title: CharSequence?, color: Int, onTitleClick: OnClickListener?) {
        titleView.text = title
        titleView.setTextColor(color)
        titleView.setOnClickListener(onTitleClick)
        titleRow.visibility = if (title.isNullOrEmpty()) GONE else VISIBLE
    }

    /**
     * The header of a follow page: the topic header of the parent section (or of [section]), whose
     * overflow offers the sub-sections [sectionLinks], which go to [itemClickListener] when one is
     * given.
     */
    fun setNoHeader(
        section: Section,
        parentSection: Section?,
        navFrom: String,
        sectionLinks: List<ValidSectionLink>?,
        subnavListener: SubsectionsListener?,
        itemClickListener: ((ValidSectionLink) -> Unit)?,
    ) {
        titleRow.visibility = GONE
        val header = TopicHeaderView(context)
        addView(header, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        header.setItem(section, parentSection, navFrom, sectionLinks, subnavListener, itemClickListener)
    }

    /** A plain title row with the section's title. */
    fun setPlainHeader(section: Section) {
        upButton.visibility = GONE
        setBackgroundColor(Color.TRANSPARENT)
        showTitle(section.title, titleView.currentTextColor, null)
    }

    /** The section's title over the page's content, in white on a clear background. */
    fun setOverlayHeader(section: Section) {
        upButton.visibility = GONE
        setBackgroundColor(Color.TRANSPARENT)
        showTitle(section.title, Color.WHITE, null)
    }

    /** The title of the franchise the page belongs to. */
    fun setFranchiseHeader(section: Section, franchiseMeta: Group.FranchiseMeta?) {
        upButton.visibility = GONE
        showTitle(franchiseMeta?.title ?: section.title, titleView.currentTextColor, null)
    }

    /**
     * A title row with [text] in [textColor], an up button running [onUpClickListener] and the
     * title running [onTitleClickListener].
     */
    fun setHeaderText(
        text: CharSequence?,
        textColor: Int,
        onUpClickListener: OnClickListener,
        onTitleClickListener: OnClickListener,
    ) {
        upButton.visibility = View.VISIBLE
        upButton.setColorFilter(textColor)
        upButton.setOnClickListener(onUpClickListener)
        showTitle(text, textColor, onTitleClickListener)
    }
}
