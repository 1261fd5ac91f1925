package flipboard.gui.board

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object BoardTracker {
    /**
     * Reports that the user stopped following a board.
     */
    @JvmStatic
    fun trackUnfollow(section: Section, navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.type, "board")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }
}

object CreateBoardTracker {
    /**
     * Reports that the create-board screen opened: for which section and root topic, and from
     * where.
     */
    @JvmStatic
    fun bindNothing(sectionId: String?, rootTopicId: String?, navFrom: String?) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.type, "create_board")
            .set(UsageEvent.CommonEventData.section_id, sectionId)
            .set(UsageEvent.CommonEventData.target_id, rootTopicId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }
}
