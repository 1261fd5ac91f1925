package flipboard.gui.board

import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Usage events of flipping items into magazines.
 */
class FlipUsageEvents private constructor() {
    companion object {
        /**
         * The event of adding [item] (from [section], when known) to [magazine]: whether the
         * magazine is public, whether a caption was written and how many people it mentions.
         */
        fun createAddToMagazineEvent(
            magazine: Magazine,
            isPublic: Boolean,
            section: Section?,
            item: FeedItem,
            navFrom: String?,
            filter: UsageEvent.Filter?,
            hasCaption: Boolean,
            mentionCount: Int
        ): UsageEvent = UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.item_id, item.id)
            .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
            .set(UsageEvent.CommonEventData.target_id, magazine.remoteid)
            .set(UsageEvent.CommonEventData.type, if (isPublic) "public" else "private")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.filter, filter)
            .set("caption", if (hasCaption) 1 else 0)
            .set("mentions", mentionCount)
    }
}
