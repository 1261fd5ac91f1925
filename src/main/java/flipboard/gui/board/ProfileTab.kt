package flipboard.gui.board

import flipboard.toolbox.usage.UsageEvent

/**
 * The tabs of the profile: each is reported with its own usage action, is selected through the
 * metric of its type and shows the page at [index] of the profile's flipper.
 */
enum class ProfileTab(val usageType: UsageEvent.EventAction, val metricType: String, val index: Int) {
    MAGAZINES(UsageEvent.EventAction.tap_magazines, "magazineCount", 0),
    STORYBOARDS(UsageEvent.EventAction.tap_storyboards, "packageCount", 1),
}
