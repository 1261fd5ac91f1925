/*
 * Holds, as constants, the drawable resource ids used by the code of this package.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Drawables {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Drawables() {
    }

    /**
     * The upper-case field name points at the lower-case resource all_sections.
     */
    public static final int ALL_SECTIONS = R.drawable.all_sections;
    public static final int avatar_placeholder = R.drawable.avatar_placeholder;
    /**
     * The bookmark icon has an outline and a filled drawable, so the two states can be shown with
     * different images.
     */
    public static final int ic_bookmark = R.drawable.ic_bookmark;
    public static final int ic_bookmark_filled = R.drawable.ic_bookmark_filled;
    public static final int ic_copy_link = R.drawable.ic_copy_link;
    public static final int ic_edit = R.drawable.ic_edit;
    public static final int ic_flip = R.drawable.ic_flip;
    public static final int ic_follow = R.drawable.ic_follow;
    /**
     * The like icon comes as ic_like and ic_liked, one drawable for each state.
     */
    public static final int ic_like = R.drawable.ic_like;
    public static final int ic_liked = R.drawable.ic_liked;
    public static final int ic_mastodon_toot = R.drawable.ic_mastodon_toot;
    public static final int ic_mute = R.drawable.ic_mute;
    public static final int ic_navigation_back = R.drawable.ic_navigation_back;
    /**
     * ic_pin and ic_unpin are separate drawables, one for each direction of the pin action.
     */
    public static final int ic_pin = R.drawable.ic_pin;
    public static final int ic_remove = R.drawable.ic_remove;
    public static final int ic_report = R.drawable.ic_report;
    public static final int ic_save_image = R.drawable.ic_save_image;
    public static final int ic_share = R.drawable.ic_share;
    public static final int ic_show_less = R.drawable.ic_show_less;
    public static final int ic_unpin = R.drawable.ic_unpin;
    public static final int ic_web = R.drawable.ic_web;
    /**
     * image_error is a drawable of its own, kept apart from avatar_placeholder.
     */
    public static final int image_error = R.drawable.image_error;
    /**
     * The section actions have a normal icon and an alternate icon with its own background.
     */
    public static final int section_actions_alternate_background = R.drawable.section_actions_alternate_background;
    public static final int section_actions_alternate_icon = R.drawable.section_actions_alternate_icon;
    public static final int section_actions_icon = R.drawable.section_actions_icon;
    /**
     * The three tutorial drawables are numbered 1 to 3 as separate resources.
     */
    public static final int topic_group_tutorial_1 = R.drawable.topic_group_tutorial_1;
    public static final int topic_group_tutorial_2 = R.drawable.topic_group_tutorial_2;
    public static final int topic_group_tutorial_3 = R.drawable.topic_group_tutorial_3;
    /**
     * verified_badge is a drawable resource like every other field here.
     */
    public static final int verified_badge = R.drawable.verified_badge;
}
