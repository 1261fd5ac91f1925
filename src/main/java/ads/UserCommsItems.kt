/*
 * Defines the built-in user communication items (dialogs, tooltips, a snackbar and a full-screen
 * tutorial) and the tutorial page images. buildItems resolves every string from the given Context
 * on each call and returns a fresh map keyed by item id. Several items name a follow-up item by id
 * through a SEQUENCE action, forming a chain. getPageResIds supplies drawables that line up by
 * position with the tutorial item's pages.
 */
package ads

import android.content.Context
import flipboard.gui.AnchoredPopup
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsDisplayType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsPage
import flipboard.model.UserCommsType
import res.Drawables
import res.StringRes

internal object UserCommsItems {
    /**
     * Each map key repeats the item's own id argument, so the two must be changed together, or a
     * lookup by key and the item's id would disagree.
     */
    fun buildItems(context: Context): Map<String, UserCommsItem> {
        // Starts the sequence chain. Its SEQUENCE action points to
        // topic_added_to_home_check_it_out, which must remain a key in the returned map.
        val addMagazineToHome =
            UserCommsItem(
                "add_magazine_to_home",
                UserCommsType.DIALOG,
                context.getString(StringRes.how_to_activate_magazine_before),
                context.getString(StringRes.topics_guide_modal_subheading),
                UserCommsDisplayType.SLIDE_UP_SHEET,
                context.getString(StringRes.topics_guide_modal_body),
                context.getString(StringRes.topics_guide_modal_footer),
                UserCommsAction(UserCommsActionType.SEQUENCE, "topic_added_to_home_check_it_out"),
                null,
            )

        // Carries only an id, a type, one text and a display type. Every other positional value is
        // null, and orientation is passed by name.
        val followTabTip =
            UserCommsItem(
                "follow_tab_tip_id",
                UserCommsType.TOOLTIP,
                context.getString(StringRes.topic_direct_response_body_2),
                null,
                UserCommsDisplayType.HINT,
                null,
                null,
                null,
                null,
                orientation = AnchoredPopup.Orientation.VERTICAL,
            )

        // All three pages share the item's id. Their order must match the three drawables from
        // getPageResIds: page 1 goes with topic_group_tutorial_1, and so on.
        val magazineTutorial =
            UserCommsItem(
                "launch_group_magazines",
                UserCommsType.EDU,
                null,
                null,
                UserCommsDisplayType.FULL_SCREEN,
                context.getString(StringRes.topic_group_tutorial_subtitle),
                null,
                null,
                listOf(
                    UserCommsPage(
                        "launch_group_magazines",
                        context.getString(StringRes.topic_group_tutorial_card_1),
                        null,
                        context.getString(StringRes.topic_group_tutorial_card_1_desc),
                        null,
                        null,
                    ),
                    UserCommsPage(
                        "launch_group_magazines",
                        context.getString(StringRes.topic_group_tutorial_card_2),
                        null,
                        context.getString(StringRes.topic_group_tutorial_card_2_desc),
                        null,
                        null,
                    ),
                    UserCommsPage(
                        "launch_group_magazines",
                        context.getString(StringRes.topic_group_tutorial_card_3),
                        null,
                        context.getString(StringRes.topic_group_tutorial_card_3_desc),
                        null,
                        null,
                    ),
                ),
            )

        // The same footer string fills two consecutive positions.
        val personalize =
            UserCommsItem(
                "personalize_for_you",
                UserCommsType.TOOLTIP,
                context.getString(StringRes.personalize_for_you),
                null,
                UserCommsDisplayType.HINT,
                context.getString(StringRes.topics_guide_personalize_footer),
                context.getString(StringRes.topics_guide_personalize_footer),
                UserCommsAction(UserCommsActionType.CUSTOM, "todo"),
                null,
                orientation = AnchoredPopup.Orientation.VERTICAL,
            )

        // Passes null where other items pass a UserCommsAction, so it names no follow-up item.
        val searchMoreTopicsTooltip =
            UserCommsItem(
                "search_more_topics_tooltip",
                UserCommsType.TOOLTIP,
                context.getString(StringRes.topic_more_topics_tooltip_title),
                null,
                UserCommsDisplayType.HINT,
                null,
                context.getString(StringRes.topics_guide_personalize_footer),
                null,
                null,
                orientation = AnchoredPopup.Orientation.VERTICAL,
            )

        // Second step of the chain: it is reached from add_magazine_to_home and points on to
        // topic_added_to_home_tip. It passes two extra positional values, the second being
        // orientation, rather than naming orientation.
        val checkItOut =
            UserCommsItem(
                "topic_added_to_home_check_it_out",
                UserCommsType.DIRECT_RESPONSE,
                context.getString(StringRes.check_it_out_title),
                null,
                UserCommsDisplayType.SNACKBAR,
                context.getString(StringRes.check_it_out_body),
                null,
                UserCommsAction(UserCommsActionType.SEQUENCE, "topic_added_to_home_tip"),
                null,
                5000,
                AnchoredPopup.Orientation.VERTICAL,
            )

        // Third step, leading to topic_added_personalize_tip. Like personalize, it repeats the
        // footer string in two positions.
        val topicAddedTip =
            UserCommsItem(
                "topic_added_to_home_tip",
                UserCommsType.TOOLTIP,
                context.getString(StringRes.topic_added_tip_title),
                null,
                UserCommsDisplayType.HINT,
                context.getString(StringRes.topics_guide_personalize_footer),
                context.getString(StringRes.topics_guide_personalize_footer),
                UserCommsAction(UserCommsActionType.SEQUENCE, "topic_added_personalize_tip"),
                null,
                orientation = AnchoredPopup.Orientation.VERTICAL,
            )

        // Last step of the chain. No action is given, so the sequence ends here.
        val topicAddedPersonalizeTip =
            UserCommsItem(
                "topic_added_personalize_tip",
                UserCommsType.TOOLTIP,
                context.getString(StringRes.topic_added_personalize_tip_title),
                null,
                UserCommsDisplayType.HINT,
                null,
                context.getString(StringRes.topics_guide_personalize_footer),
                null,
                null,
                orientation = AnchoredPopup.Orientation.VERTICAL,
            )

        // SEQUENCE targets above resolve only through these keys, so a target id missing here has
        // no item to lead to.
        val defaultIds =
            mapOf(
                "add_magazine_to_home" to addMagazineToHome,
                "follow_tab_tip_id" to followTabTip,
                "launch_group_magazines" to magazineTutorial,
                "personalize_for_you" to personalize,
                "search_more_topics_tooltip" to searchMoreTopicsTooltip,
                "topic_added_to_home_check_it_out" to checkItOut,
                "topic_added_to_home_tip" to topicAddedTip,
                "topic_added_personalize_tip" to topicAddedPersonalizeTip,
            )
        return defaultIds
    }

    /**
     * Only the tutorial item has page images. Any other id, including an unknown one, yields an
     * empty list rather than null.
     */
    fun getPageResIds(userCommId: String) =
        if (userCommId == "launch_group_magazines") {
            listOf(
                Drawables.topic_group_tutorial_1,
                Drawables.topic_group_tutorial_2,
                Drawables.topic_group_tutorial_3,
            )
        } else {
            emptyList()
        }
}
