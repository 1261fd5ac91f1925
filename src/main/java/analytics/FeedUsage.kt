package analytics

import flipboard.model.Ad
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData

/**
 * A tap on [target] (a button of a section's screen), in [section]. The caller submits it.
 */
fun createTapEvent(section: Section, target: String): UsageEvent =
    UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
        .set(CommonEventData.section_id, section.remoteId)
        .set(CommonEventData.target_id, target)

/**
 * Logs that [ad] was shown in [section]'s feed: at [placementIndex] among the feed's items and
 * ads, as the ad at [position] of the ad queue, [drift] items past the minimum the ad asked for.
 */
fun logAdPlacement(section: Section, placementIndex: Int, position: Int, drift: Int, ad: Ad) {
    UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.section)
        .set(CommonEventData.section_id, section.remoteId)
        .set(CommonEventData.ad_id, ad.ad_id)
        .set(CommonEventData.ad_type, ad.ad_type)
        .set(CommonEventData.page_num, placementIndex)
        .set("ad_position", position)
        .set("drift", drift)
        .submit()
}
