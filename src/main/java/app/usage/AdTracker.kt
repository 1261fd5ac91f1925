package app.usage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ads.SocialUtils
import flipboard.activities.BaseActivity
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Usage events about items (opened, closed, tapped, shared...) with the data all of them carry,
 * and the analytics events of ads (impressions, clicks) and screens.
 */
object AdTracker {

    /**
     * An event about [item] in [section]: the section and item ids, the item's type and partner,
     * the social [service] it concerns, its ad when it is one, and [pageNum] when given (not -1).
     */
    @JvmStatic
    @JvmOverloads
    fun createItemEvent(
        category: UsageEvent.EventCategory,
        action: UsageEvent.EventAction,
        section: Section?,
        item: FeedItem?,
        service: String?,
        pageNum: Int = -1
    ): UsageEvent {
        val event = UsageEvent.create(action, category)
        event.set(UsageEvent.CommonEventData.section_id, SocialUtils.stripAuthPrefix(section?.remoteId))
        if (item != null) {
            event.set(UsageEvent.CommonEventData.item_id, item.id)
            event.set(UsageEvent.CommonEventData.item_type, item.type)
            event.set(UsageEvent.CommonEventData.partner_id, item.partnerID)
            item.getFlintAd()?.let { ad ->
                event.set(UsageEvent.CommonEventData.ad_id, ad.ad_id)
                event.set(UsageEvent.CommonEventData.ad_type, ad.ad_type)
            }
        }
        event.set("service", service)
        if (pageNum != -1) event.set(UsageEvent.CommonEventData.page_num, pageNum)
        return event
    }

    /** The tap on the flip (add to magazine) button on a feed of [feedType], from [navFrom]. */
    @JvmStatic
    fun createFlipTapEvent(feedType: String?, navFrom: String?): UsageEvent =
        UsageEvent.create(UsageEvent.EventAction.tap_adds, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.type, feedType)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)

    /** Reports a tap on [item] in [section], at [position] of its group. */
    @JvmStatic
    fun logItemClick(section: Section?, item: FeedItem, position: Int) {
        createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.click, section, item, null, position).submit()
    }

    /** Reports that [item] was opened from [navFrom]. */
    @JvmStatic
    fun trackItemOpened(
        item: FeedItem,
        section: Section?,
        navFrom: String?,
        referringSectionId: String?,
        displayStyle: String?,
        carouselPosition: Int,
        promoted: Boolean,
        filter: UsageEvent.Filter?
    ) {
        createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item, null, carouselPosition)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.referring_section_id, referringSectionId)
            .set(UsageEvent.CommonEventData.display_style, displayStyle)
            .set(UsageEvent.CommonEventData.promoted, if (promoted) 1 else null)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
    }

    /**
     * Reports that [item] was closed after [timeSpentMs] of use, with how many of its pages were
     * seen ([viewCount] of [numItems]).
     */
    @JvmStatic
    fun trackItemClosed(
        item: FeedItem,
        section: Section?,
        fromBriefing: Boolean,
        viewCount: Int,
        numItems: Int,
        timeSpentMs: Long,
        navFrom: String?,
        displayStyle: String?,
        tapped: Boolean,
        carouselPosition: Int,
        promoted: Boolean,
        filter: UsageEvent.Filter?
    ) {
        createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.exit, section, item, null, carouselPosition)
            .set(UsageEvent.CommonEventData.view_count, viewCount)
            .set(UsageEvent.CommonEventData.num_items, numItems)
            .set(UsageEvent.CommonEventData.time_spent, timeSpentMs)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.display_style, displayStyle)
            .set(UsageEvent.CommonEventData.tap_count, if (tapped) 1 else null)
            .set(UsageEvent.CommonEventData.promoted, if (promoted) 1 else null)
            .set(UsageEvent.CommonEventData.filter, filter)
            .set("from_briefing", if (fromBriefing) 1 else null)
            .submit()
    }

    /**
     * An event about a link opened from [item]'s page, with the same data as the item's enter
     * event; callers set its category and action.
     */
    @JvmStatic
    fun createLinkEvent(
        item: FeedItem,
        section: Section?,
        navFrom: String?,
        referringSectionId: String?,
        carouselPosition: Int,
        promoted: Boolean,
        filter: UsageEvent.Filter?
    ): UsageEvent =
        createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item, null, carouselPosition)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.referring_section_id, referringSectionId)
            .set(UsageEvent.CommonEventData.promoted, if (promoted) 1 else null)
            .set(UsageEvent.CommonEventData.filter, filter)

    /** The tap on the flip button for a web page (not an item) shown in the section [sectionId], from [navFrom]. */
    @JvmStatic
    fun createFlipLinkEvent(sectionId: String?, navFrom: String?): UsageEvent =
        UsageEvent.create(UsageEvent.EventAction.tap_adds, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.section_id, SocialUtils.stripAuthPrefix(sectionId))
            .set(UsageEvent.CommonEventData.nav_from, navFrom)

    /**
     * Reports that the app was opened from one of its home-screen widgets, on the item [itemId]
     * of the section [sectionId]; the widget and the kind of tap come from the launching [intent].
     */
    @JvmStatic
    fun submitWidgetOpen(intent: Intent, sectionId: String?, itemId: String?, item: FeedItem?) {
        UsageEvent.create(UsageEvent.EventAction.open_flipboard, UsageEvent.EventCategory.app)
            .set(UsageEvent.CommonEventData.nav_from, "widget")
            .set(UsageEvent.CommonEventData.type, intent.getStringExtra(BaseActivity.extraWidgetType))
            .set(UsageEvent.CommonEventData.method, intent.getStringExtra(BaseActivity.extraWidgetTapType))
            .set(UsageEvent.CommonEventData.section_id, SocialUtils.stripAuthPrefix(sectionId))
            .set(UsageEvent.CommonEventData.item_id, itemId)
            .set(UsageEvent.CommonEventData.item_type, item?.type)
            .set(UsageEvent.CommonEventData.partner_id, item?.partnerID)
            .submit()
    }

    /** Tells analytics which screen [activity] shows. */
    @JvmStatic
    fun track(activity: BaseActivity) {
        FlipboardManager.instance.firebaseAnalytics.logEvent("screen_view", Bundle().apply {
            putString("screen_name", activity.getScreenName())
        })
    }

    /** Tells analytics that [ad] was tapped. */
    @JvmStatic
    fun trackClick(ad: Ad) {
        FlipboardManager.instance.firebaseAnalytics.logEvent("ad_click", adBundle(ad))
    }

    /** Tells analytics that [ad] was shown ([impressionType]; [impressionValue] is the server's impression token). */
    @JvmStatic
    fun trackImpression(ad: Ad, impressionValue: String, impressionType: AdManager.ImpressionType?, context: Context) {
        FlipboardManager.instance.firebaseAnalytics.logEvent("ad_impression", adBundle(ad).apply {
            putString("impression", impressionValue)
            putString("impression_type", impressionType?.key)
        })
    }

    private fun adBundle(ad: Ad) = Bundle().apply {
        putInt("ad_id", ad.ad_id)
        putString("ad_type", ad.ad_type)
    }
}
