package flipboard.gui.section.item

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.admanager.AdManagerAdView
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The card of a banner (publisher) ad in a section: it holds the ad's own view, centered.
 */
class SectionAdItemView(context: Context) : FrameLayout(context), SectionItem {

    /** Whether the ad was loaded for the briefing edition of the app. */
    var fromBriefing: Boolean = false

    private lateinit var adItem: FeedItem

    override val item: FeedItem
        get() = adItem

    override val view: SectionAdItemView
        get() = this

    /**
     * Puts the loaded banner in this card, in place of any earlier one.
     */
    fun setPublisherAdView(adView: AdManagerAdView) {
        removeAllViews()
        (adView.parent as? ViewGroup)?.removeView(adView)
        addView(adView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun bind(section: Section?, fallbackSection: Section?, item: FeedItem?) {
        item ?: return
        adItem = item
    }

    override fun isPinned(): Boolean = false

    override fun shouldPinHeader(position: Int): Boolean = false
}
