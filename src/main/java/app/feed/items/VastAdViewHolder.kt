/*
 * Puts the ad view that the ad manager prepared for a VastAdItem into a full-width FrameLayout
 * with the theme's background colour. Holders are made only through create, which builds that
 * container. Bind hands an AdView the ad manager and then moves the ad view into the container.
 */
package app.feed.items

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.util.resolveAttrData
import flipboard.gui.AdView
import flipboard.service.AdManager2
import flipboard.service.Section
import res.Colors

/**
 * Holds the video view the ad manager prepared for a VAST ad.
 */
class VastAdViewHolder private constructor(
    private val container: FrameLayout,
    private val adManager: AdManager2,
    private val section: Section
) : ItemViewHolder(container) {

    override fun bind(item: PackageItem, section: Section) {
        val adView: View = (item as VastAdItem).adHolder.view ?: return
        if (adView is AdView) {
            adView.adManager = adManager
        }
        // addView throws for a view that still has a parent from an earlier bind.
        (adView.parent as? ViewGroup)?.removeView(adView)
        // A recycled holder may still hold the view of another ad, which would otherwise stay
        // stacked under the new one.
        container.removeAllViews()
        container.addView(adView)
    }

    companion object factory {
        fun create(parent: ViewGroup, adManager: AdManager2, section: Section): VastAdViewHolder {
            val context = parent.context
            val container = FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundColor(context.resolveAttrData(Colors.backgroundColor))
            }
            return VastAdViewHolder(container, adManager, section)
        }
    }
}
