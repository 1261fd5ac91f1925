package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.gui.section.item.ItemViewHolder
import flipboard.model.FeedItem
import flipboard.service.Section
import res.R

/**
 * Fills a page that has no items: a spinner while the section is still loading, then a message
 * that there is nothing to show.
 */
class NoContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ItemViewHolder {
    private val busyView = FLBusyView(context)
    private val messageView = TextView(context).apply {
        gravity = Gravity.CENTER
        setText(R.string.empty_message)
    }

    /** The section the page belongs to. */
    var section: Section? = null

    var loading: Boolean = true
        set(value) {
            field = value
            busyView.visibility = if (value) VISIBLE else GONE
            messageView.visibility = if (value) GONE else VISIBLE
        }

    init {
        addView(busyView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        loading = true
    }

    override fun getView(): View = this

    /** The page shows no item. */
    override fun getItem(): FeedItem? = null

    override fun bind(parentSection: Section?, section: Section?, item: FeedItem?) {
        this.section = section
    }

    override fun setTopInset(topInset: Int) {
        setPadding(paddingLeft, topInset, paddingRight, paddingBottom)
    }
}
