/*
 * Hosts a ready-made ad view inside a plain FrameLayout holder. The factory builds the frame,
 * which is full width, either full height or wrapping the ad, and painted with the theme
 * background. bind then moves the ad's view from wherever it was attached into that frame, first
 * giving the ad manager to views that are AdView instances.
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

class AdContainerView(private val containerView: ViewGroup, private val adManager: AdManager2) :
        ItemViewHolder(containerView) {

    companion object AdContainerFactory {
        fun createContainer(parent: ViewGroup, adManager: AdManager2, fullHeight: Boolean = false): AdContainerView {
            val context = parent.context
            val container = FrameLayout(context).apply {
                // Width always matches the parent; height fills the parent only when fullHeight is
                // true, otherwise it wraps the ad.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        if (fullHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundColor(context.resolveAttrData(Colors.backgroundColor))
            }
            return AdContainerView(container, adManager)
        }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // Unchecked cast: any other PackageItem type throws ClassCastException, so this holder may
        // only be bound to MraidAdItem.
        packageItem as MraidAdItem

        val adView: View = packageItem.adHolder.view

        if (adView is AdView) {
            adView.adManager = adManager
        }

        (adView.parent as? ViewGroup)?.removeView(adView)

        // The ad view is detached from any earlier parent just above because Android refuses to
        // add a view that still has a parent; clearing the container first leaves the current ad
        // as its only child.
        containerView.run {
            removeAllViews()
            addView(adView)
        }
    }
}
