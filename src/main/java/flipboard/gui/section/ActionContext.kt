package flipboard.gui.section

import flipboard.activities.BaseActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Where an item action is taken: the screen, the section the item is shown in, the nav-from value
 * its usage events carry and the feed filter the screen shows. [fromLayoutOverflow] marks actions
 * picked in the layout's overflow sheet.
 */
class ActionContext @JvmOverloads constructor(
    val activity: BaseActivity,
    val section: Section?,
    val navFrom: String,
    val fromLayoutOverflow: Boolean = false,
    val filter: UsageEvent.Filter? = null,
)
