/*
 * Shows a single NoContentView as a section page that has no real items. The page is built on a
 * synthetic Group with the empty template, a placeholder FeedItem and the LOADING state. Ads are
 * turned off, and score drawing, recycling work and observing are replaced with no-ops.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.util.resolveAttrData
import flipboard.gui.NoContentView
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.R

/**
 * SectionPage that shows a [NoContentView] in place of items.
 */
class NoContentSectionView(
    context: Context,
    section: Section,
    sourceSection: Section?,
    navFrom: String,
    hideHeader: Boolean = false
) : SectionPage(
    context,
    Group(
        null, SectionPageTemplate.empty, FeedItem(
            "synthetic-client-unknown-item-type"), Group.State.LOADING
    ).apply { this.hideHeader = hideHeader },
    section,
    sourceSection,
    null,
    navFrom
) {

    private val noContentView: NoContentView

    override fun onPageRecycled(requestId: Long) {}

    override val shouldLoadAds: Boolean
        get() = false

    override fun drawScores(canvas: Canvas, textPaint: Paint) {}
    fun clearLoadingState() {
        // The loading flag is cleared only when the manager's runWhenReady callback runs, not at
        // the moment of the call.
        FlipboardManager.getInstance().runWhenReady { noContentView.loading = false }
    }

    override fun startObserving() {}

    init {
        setBackgroundColor(context.resolveAttrData(R.attr.pageBackground))
        // The view is inflated with no parent, given the section, and only then attached through
        // addItemViewHolder.
        noContentView = inflate(context, R.layout.no_content_view, null) as NoContentView
        noContentView.section = section
        addItemViewHolder(noContentView)
    }

}
