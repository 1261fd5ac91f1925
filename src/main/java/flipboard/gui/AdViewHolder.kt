package flipboard.gui

import android.view.View

/**
 * Holds the view an ad was rendered into, so the ad can be placed in a feed later.
 */
class AdViewHolder<V : View>(val view: V)
