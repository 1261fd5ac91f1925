package flipboard.gui.firstrun

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.accessibility.AccessibilityEvent
import flipboard.gui.FLStaticTextView
import flipboard.model.FirstRunSection

/**
 * The grid of topic tiles of the first launch.
 */
object SelectCategoriesGrid {
    /**
     * Shows a tile as picked or not: a picked tile is marked selected and its title bold; the
     * change is announced to accessibility services.
     */
    @JvmStatic
    fun updateTileSelection(activity: Activity, tile: View, title: FLStaticTextView?, section: FirstRunSection, selected: Boolean) {
        tile.isSelected = selected
        title?.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        tile.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
    }
}
