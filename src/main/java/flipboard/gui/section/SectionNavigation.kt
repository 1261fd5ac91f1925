/*
 * Bundles what is needed to navigate to a section from an activity.
 */
package flipboard.gui.section

import flipboard.activities.BaseActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class SectionNavigation @JvmOverloads constructor(
    val flipboardActivity: BaseActivity,
    val section: Section?,
    val navFrom: String,
    val isPicker: Boolean = false,
    val usageFilter: UsageEvent.Filter? = null,
    val isAutoOpen: Boolean = false,
)
