/*
 * Hosts an MRAID web view that renders a feed item's ad script. A 1x1 size makes it fill the space
 * it is given; any other size is scaled down to fit inside padding and centered. setAd must accept
 * a non-null item before measuring or visibility callbacks, because those read contentItem. Page
 * visibility goes to a PageVisibilityHelper that uses this view as its listener; the start and end
 * callbacks log impressions and viewed time and drive the optional playback listener. Native MRAID
 * actions log a click before launching, and expand and close log metrics and add or remove a back
 * handler.
 */
package flipboard.gui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import ads.IntentFactory
import ads.PageVisibilityHelper
import ads.SocialUtils
import ads.ViewUtils
import di.AdPlaybackListener
import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.mraid.MraidView
import flipboard.service.AdManager
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import res.R
import ui.ScrubbablePage
import app.util.DisplayUtils

/**
 * View container for Celtra Tags
 */
class AdView(context: Context, private val requestedHeight: Int?) : BaseViewGroup(context), ScrubbablePage,
    PageVisibilityHelper.PageVisibilityListener {
    /**
     * Called from the MRAID loaded callback after any playback listener setup has been queued.
     */
    var onMraidViewLoaded: (() -> Unit)? = null

    private val mraidView: MraidView by bindView(R.id.celtra_mraid_view)
    /**
     * Assigned only in setAd; reading it earlier throws because it is lateinit.
     */
    private lateinit var contentItem: FeedItem
    /**
     * On-screen size of the ad after scaling, written by onMeasure and used by onLayout to center
     * it.
     */
    private var contentWidth = 0
    private var contentHeight = 0
    /**
     * Makes setAd a one-shot, so listeners and the script are installed only once.
     */
    private var adSet = false

    /**
     * Must be assigned from outside before a visibility start on an item with a flint ad.
     */
    lateinit var adManager: AdManager2

    /**
     * Created after load for preembedded ads and started on visibility start; it is finished and
     * cleared on visibility end, so later starts have nothing to restart.
     */
    private var adViewCallback: AdPlaybackListener? = null

    private val visibilityTracker = PageVisibilityHelper(this)

    /**
     * True only for a declared 1x1 size, meaning fill the given space instead of scaling a
     * declared size.
     */
    private var isFixedSize: Boolean = false

    init {
        inflate(context, R.layout.mraid_view, this)
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Default padding, removed in setAd when the size is fixed.
        val spacing = resources.getDimensionPixelSize(R.dimen.spacing_group)
        val sideSpacing = resources.getDimensionPixelSize(R.dimen.spacing_page_side)
        setPadding(sideSpacing, spacing, sideSpacing, spacing)
    }

    /**
     * Registered only between expand and close; returning true consumes the back press while the
     * ad closes itself.
     */
    private fun handleBackPressed(): Boolean {
        mraidView.close()
        return true
    }

    private fun handleClick() {
        val item = contentItem
        AdManager.handleNativeAdClick(
            item.getClickValue(), item.getClickTrackingUrls(), item.flintAd,
            item.dfpNativeCustomTemplateAd, "celtraTag", true
        )
    }

    override fun onPageVisibilityChanged(isVisible: Boolean): Boolean {
        visibilityTracker.setPageVisible(isVisible)
        // Returns the visibility it was given unchanged.
        return isVisible
    }

    override fun onVisibilityEnded(timeMs: Long) {
        // Reports the viewed metric with the elapsed visible time, if the item has one.
        val values = contentItem.getAdMetricValues()
        values?.getViewed()?.let { viewedMetrics ->
            AdManager.logAdMetricWithValues(viewedMetrics, timeMs, null, null, true)
        }
        adViewCallback?.finish()
        adViewCallback = null
    }

    override fun onVisibilityStarted() {
        adViewCallback?.start()

        val flintAd = contentItem.getFlintAd()
        flintAd?.let {
            adManager.logImpression(
                it, flintAd.impression_tracking_urls,
                AdManager.ImpressionType.IMPRESSION, adViewCallback, this
            )
        }
    }

    /**
     * Centers the ad in the padded area: for a 400 px wide view with 16 px side padding and
     * contentWidth 300, width is 384 and the left edge is 16 + (384 - 16 - 300) / 2 = 50, leaving
     * 50 px on each side.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val height = bottom - top - paddingBottom
        val width = right - left - paddingRight
        BaseViewGroup.layoutChild(
            mraidView,
            paddingLeft + (width - paddingLeft - contentWidth) / 2,
            paddingTop + (height - paddingTop - contentHeight) / 2,
            width,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var final_heightMeasureSpec = heightMeasureSpec
        // For scaled ads, the requested height becomes an upper bound on the height spec.
        requestedHeight?.let { requested ->
            if (!isFixedSize) {
                final_heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(requested, View.MeasureSpec.AT_MOST)
            }
        }
        val availWidth: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        val height: Int
        // Fixed size fills the full spec width and height; padding was zeroed in setAd.
        if (isFixedSize) {
            contentWidth = availWidth
            contentHeight = View.MeasureSpec.getSize(final_heightMeasureSpec)
            height = contentHeight
            mraidView.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY)
            )
        } else {
            val availWidth = View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            val availHeight = View.MeasureSpec.getSize(final_heightMeasureSpec) - paddingTop - paddingBottom

            // fit the available width; when the height is bounded and the ad is at least as tall as wide,
            // or would be too tall at that scale, fit the available height instead without exceeding the
            // available width; never scale up
            val mraidWidth = mraidView.layoutParams.width
            val mraidHeight = mraidView.layoutParams.height
            // Example: a 300x250 px ad with availWidth 150 and a bounded availHeight of 400 gives
            // widthScale 0.5. The ad is wider than tall and 400 > 125, so scale stays 0.5 and the
            // content is 150x125. An unbounded 600 px width gives 2, capped to 1.
            val widthScale = availWidth / mraidWidth.toFloat()
            val scale = Math.min(
                if (View.MeasureSpec.getMode(final_heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED &&
                    (mraidWidth <= mraidHeight || !(availHeight.toFloat() > mraidHeight * widthScale))
                ) {
                    Math.min(availHeight / mraidHeight.toFloat(), widthScale)
                } else {
                    widthScale
                }, 1f
            )
            mraidView.scaleX = scale
            mraidView.scaleY = scale
            contentWidth = (mraidWidth * scale).toInt()
            contentHeight = (mraidHeight * scale).toInt()
            // Scaling pivots on the view center, so shifting by half the size difference puts the
            // scaled ad's top-left corner where the child is laid out; in the example above the
            // shift is -75 px.
            mraidView.translationX = (contentWidth - mraidWidth) / 2f
            mraidView.translationY = (contentHeight - mraidHeight) / 2f
            // Measured at its unscaled size so the web content lays out at its declared
            // dimensions.
            mraidView.measure(
                View.MeasureSpec.makeMeasureSpec(mraidWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mraidHeight, View.MeasureSpec.EXACTLY)
            )
            height = paddingTop + contentHeight + paddingBottom
        }
        // Reports the full spec width, not the width after removing padding.
        setMeasuredDimension(availWidth, height)
    }

    fun setAd(item: FeedItem?) {
        if (adSet) {
            return
        }
        if (item == null) {
            return
        }
        contentItem = item
        val size = item.getSize()
        if (size != null) {
            // The declared dp size is converted to pixels and becomes the MRAID view's layout size
            // that onMeasure scales.
            isFixedSize = size.getWidth() == 1 && size.getHeight() == 1
            (mraidView.layoutParams).apply {
                width = DisplayUtils.dpToPx(size.getWidth(), ViewUtils.getActivity(this@AdView))
                height = DisplayUtils.dpToPx(size.getHeight(), ViewUtils.getActivity(this@AdView))
            }
        }
        if (isFixedSize) {
            setPadding(0, 0, 0, 0)
        }
        mraidView.setUserAgentFormatter(SocialUtils::buildUserAgent)
        mraidView.setSupportedFeatures(
            listOf(
                MraidView.NativeFeature.TEL,
                MraidView.NativeFeature.SMS
            )
        )
        // Every native action records a click through handleClick before acting.
        mraidView.setMraidNativeFeatureOpenBrowser { url ->
            handleClick()
            AdManager.openAdLink(ViewUtils.getActivity(this), null, contentItem.getFlintAd(), url)
        }
        mraidView.setMraidNativeFeatureCallTel { url ->
            handleClick()
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            ViewUtils.getActivity(this).startActivity(intent)
        }
        mraidView.setMraidNativeFeatureSendSms { url ->
            handleClick()
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            ViewUtils.getActivity(this).startActivity(intent)
        }
        mraidView.setMraidNativeFeaturePlayVideo { s ->
            handleClick()
            // Wraps the URL in a new video FeedItem so the regular item opener can play it.
            val videoItem = FeedItem().apply {
                id = s
                sourceURL = s
                type = "video"
                dateCreated = System.currentTimeMillis()
            }
            IntentFactory.openItem(ViewUtils.getActivity(this), videoItem, "layout")
        }
        // One instance is kept so that close removes the same listener that expand added.
        val onBackPressedListener = BaseActivity.OnBackPressedListener { this.handleBackPressed() }
        mraidView.setMraidViewLoaded {
            contentItem.getFlintAd()?.let { flintAd ->
                if (flintAd.opensdk_preembedded) {
                    // The playback listener is created only for preembedded ads, and only once the
                    // manager is ready.
                    FlipboardManager.getInstance().runWhenReady {
                        adViewCallback = AdPlaybackListener.create(mraidView.webView)
                    }
                }
            }
            onMraidViewLoaded?.invoke()
        }
        mraidView.setMraidViewExpanded {
            val urls = contentItem.getMetricValues()?.getTap_to_expand()
            AdManager.logAdMetricSimple(urls, contentItem.getFlintAd(), true, true)
            ViewUtils.getActivity(this).addBackPressedListener(onBackPressedListener)
        }
        mraidView.setMraidViewClosed {
            val urls = contentItem.getMetricValues()?.getCollapse()
            AdManager.logAdMetricSimple(urls, contentItem.getFlintAd(), true, true)
            ViewUtils.getActivity(this).removeBackPressedListener(onBackPressedListener)
        }
        mraidView.loadScript(
            contentItem.getScript() ?: "",
            contentItem.getFlintAd()?.opensdk_preembedded ?: false
        )
        // Set last, so an early return above leaves setAd callable again.
        adSet = true
    }

    fun destroyMraid() {
        // Releases the web view; the view should not be reused afterwards.
        mraidView.destroy()
    }
}
