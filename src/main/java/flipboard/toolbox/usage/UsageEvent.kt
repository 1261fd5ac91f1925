package flipboard.toolbox.usage

/**
 * One usage event: what was done ([event_action]) in which part of the app ([event_category]),
 * with its details in [event_data]. [submit] hands it to the usage manager, which adds the data
 * every event shares and sends it to the usage host.
 */
class UsageEvent(
    var event_category: EventCategory,
    var event_action: EventAction,
    var prod_type: ProductType? = null
) {
    /** Details of this event, keyed by name. Keys are always strings. */
    var event_data: MutableMap<String, Any>? = null

    /** The data every event shares (time, session, user, device, app version...), set on submit. */
    var properties: MutableMap<String, Any>? = null

    /** Sets one detail; a null value leaves the detail out. Returns this event for chaining. */
    fun set(key: String, value: Any?): UsageEvent {
        if (value != null) {
            val data = event_data ?: LinkedHashMap<String, Any>().also { event_data = it }
            data[key] = value
        }
        return this
    }

    fun <T> set(key: CommonEventData, value: T?): UsageEvent = set(key.name, value)

    /** Submits the event to be sent with the next batch. */
    fun submit() = submit(false)

    /** Submits the event; with [sendNow] the events waiting to be sent go out right away. */
    fun submit(sendNow: Boolean) {
        UsageManager.submit(this, sendNow)
    }

    override fun toString(): String = "UsageEvent($event_category/$event_action $event_data)"

    enum class EventCategory {
        alert, app, email, firstlaunch, general, item, profile, push_message, section, social, user_comm
    }

    enum class EventAction {
        block, click, click_notification, comment, connect_find_friends, crash_report, display, enter, exit,
        follow, like, link_webenter, link_webview, login, mute, open_flipboard, pagebox_display, report,
        schedule_notification, share, share_image_data, show_less, social_card_view, subscribe, system_notification,
        tap_action, tap_adds, tap_followers, tap_invite_contributor, tap_item_overflow, tap_likes, tap_report,
        tap_share, tap_show_less, tap_view_on_web, trigger_notification, unlike, unsubscribe,
        use_preloaded_data, viewed,
        // Profile tabs and flips into magazines
        flip, tap_magazines, tap_storyboards,
    }

    /** The detail keys events share. */
    enum class CommonEventData {
        accept, ad_id, ad_type, display_style, filter, item_id, item_type, method, nav_from, num_items,
        number_items, page_num, partner_id, promoted, refer_url, referring_section_id, section_id, success,
        tap_count, target_id, time_spent, type, url, view_count
    }

    enum class MethodEventData {
        anonymous_user, cover, existing_user, mute_profile, new_user, overflow_menu, personalize, unknown
    }

    enum class EventDataType {
        adjust_deep_link, branch_deep_link, category_selector, connect, dialog, direct_response, edit_privacy,
        edit_title_description, reader_mode, report_ad
    }

    /** Why a pre-roll video ad was or was not requested. */
    enum class PrerollReason {
        dont_show_ad, duration_threshold, failed_to_create_tag, first_video, frequency_cap,
        incompatible_app_version, pre_roll_fetch_in_progress, show_ad
    }

    enum class TargetId {
        briefing, flipboard, play_store
    }

    enum class ProductType {
        android, briefing_plus, notification
    }

    enum class ItemType {
        like_feedback_snackbar, toxic_warning_dialog
    }

    enum class DisplayStyle {
        snackbar
    }

    /** The feed filter a screen was showing when the event happened; travels in intents. */
    enum class Filter

    companion object {
        @JvmStatic
        fun create(action: EventAction, category: EventCategory): UsageEvent = UsageEvent(category, action)

        @JvmStatic
        fun create(action: EventAction, category: EventCategory, productType: ProductType): UsageEvent =
            UsageEvent(category, action, productType)
    }
}
