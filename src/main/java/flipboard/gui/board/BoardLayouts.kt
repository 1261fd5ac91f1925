/*
 * Opens the layout density settings screen for a section, passing its remote id and the navigation
 * origin as extras.
 */
package flipboard.gui.board

import android.app.Activity
import android.content.Intent
import flipboard.activities.SettingsDensityActivity
import flipboard.service.Section

object BoardLayouts {
    /**
     * Opens the layout density settings of the section.
     */
    @JvmStatic
    fun open(activity: Activity, section: Section, navFrom: String) {
        activity.startActivity(
            Intent(activity, SettingsDensityActivity::class.java)
                .putExtra("extra_section_id", section.remoteId)
                .putExtra("extra_nav_from", navFrom)
        )
    }
}
