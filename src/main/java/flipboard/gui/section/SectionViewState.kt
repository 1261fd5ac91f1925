package flipboard.gui.section

import app.feed.items.PackageItem
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import rx.Subject

/**
 * What the user has seen of one section screen, for its usage events: the items shown, the ads
 * shown and the items opened ([count]). The section
 * enter event waits ([hasPendingEnterEvent]) until [submitEnterEvent] sends it.
 *
 * @param enterEventPending whether the enter event is still to be sent
 * @param compactMode whether the section shows in the compact layout
 * @param navSection the section the screen was opened from, when it is a sub-section
 * @param includedSection the section shown inside this one, if any
 * @param selectedItem the item the screen was opened on, if any
 * @param filter the feed filter the screen shows, sent with every event
 */
class SectionViewState(
    private var enterEventPending: Boolean,
    val compactMode: Boolean,
    val navSection: Section?,
    val includedSection: Section?,
    val selectedItem: FeedItem?,
    val filter: UsageEvent.Filter?,
) {
    /** How many items were opened from the section. */
    var count: Int = 0

    private val viewedItemIds = LinkedHashSet<String>()
    private var adsShown = 0

    fun hasPendingEnterEvent(): Boolean = enterEventPending

    /**
     * Sends the enter event of [section].
     */
    fun submitEnterEvent(section: Section, navFrom: String) {
        enterEventPending = false
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
    }

    fun onAdShown() {
        adsShown++
    }

    /**
     * Sends what has been seen of [section] so far: the rows shown in the list, the items opened
     * and the ads shown.
     */
    fun logViewedItems(packageItems: List<PackageItem>, section: Section, navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.num_items, packageItems.size)
            .set(UsageEvent.CommonEventData.tap_count, count)
            .set(UsageEvent.CommonEventData.number_items, adsShown)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
    }

    /**
     * Records the items a page of [section] shows and sends a viewed event for each item not
     * seen before.
     */
    fun addItemsToLayout(items: List<FeedItem>, section: Section, navFrom: String) {
        for (item in items) {
            val id = item.id ?: continue
            if (viewedItemIds.add(id)) {
                UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.item_id, id)
                    .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.filter, filter)
                    .submit()
            }
        }
    }

    /**
     * Fetches the comment counts of items shown with their commentary, and puts them on the items.
     */
    fun addCommentItems(items: List<FeedItem>) {
        val byId = items.filter { it.socialActivityId != null }.associateBy { it.socialActivityId!! }
        if (byId.isEmpty()) {
            return
        }
        FlipboardManager.instance.fetchComments(byId.keys.toList()) { result ->
            result.items?.forEach { commentary -> byId[commentary.id]?.setNewCommentary(commentary, true) }
        }
    }

    /**
     * Sends a viewed event for the items of a carousel the user has stopped scrolling on.
     */
    fun trackVisibleItems(items: List<FeedItem>, carouselItem: FeedItem) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.item_id, carouselItem.id)
            .set(UsageEvent.CommonEventData.num_items, items.size)
            .set(UsageEvent.CommonEventData.target_id, items.mapNotNull { it.id }.joinToString(","))
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
    }

    /**
     * Sends the display event of a carousel shown in [section].
     */
    fun trackCarouselView(section: Section, carouselItem: FeedItem, displayStyle: String, type: String, position: Int?) {
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.item_id, carouselItem.id)
            .set(UsageEvent.CommonEventData.display_style, displayStyle)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.page_num, position)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
    }

    companion object {
        /** Events for the section screens: [TimeSpentEvent]s from screens opened from a section. */
        @JvmField
        val eventBus = Subject<Any>()

        @JvmStatic
        fun post(event: Any) = eventBus.post(event)
    }
}

/**
 * Time spent in a screen opened from the section [sectionId] (an item, a video, a custom tab).
 */
class TimeSpentEvent(val sectionId: String, val timeSpentMs: Long)
