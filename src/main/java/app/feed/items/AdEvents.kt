package app.feed.items

import android.view.View
import flipboard.model.Ad

/**
 * The events of the ads shown in a feed, reported by the ad rows to the feed's listener.
 */
object AdEvents {
    interface AdEventListener {
        /** The ad was tapped. */
        fun onAdClicked(ad: Ad)

        /** The ad's [view] was bound and is about to show. */
        fun onAdViewed(ad: Ad, view: View)

        /** The ad's viewability session ended. */
        fun onVerificationSessionEnded(ad: Ad)

        /** The ad's viewability session began: its impression counts. */
        fun onVerificationSessionBegun(ad: Ad)
    }
}
