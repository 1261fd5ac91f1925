/*
 * Holds, as constants, layout resource ids that the code of this package inflates, whether as
 * whole screens, sheets, rows or toolbars. Each id names a layout file, so changing a field
 * changes which file is inflated.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Layouts {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Layouts() {
    }

    /**
     * The upper-case fields here and just below point at lower-case layout names, such as
     * activity_json_explorer.
     */
    public static final int ACTIVITY_JSON_EXPLORER = R.layout.activity_json_explorer;
    public static final int LIST_ITEM_JSON = R.layout.list_item_json;
    /**
     * TOOLBARLESS, TOOLBAR_DEFAULT and TOOLBAR_WIDE are three separate layouts.
     */
    public static final int TOOLBARLESS = R.layout.toolbarless;
    public static final int TOOLBAR_DEFAULT = R.layout.toolbar_default;
    public static final int TOOLBAR_WIDE = R.layout.toolbar_wide;
    public static final int activity_about = R.layout.activity_about;
    public static final int add_to_magazine_sheet = R.layout.add_to_magazine_sheet;
    public static final int debug_layout = R.layout.debug_layout;
    public static final int disinterest_topic_row = R.layout.disinterest_topic_row;
    /**
     * edit_text_dialog and loading_dialog are separate layouts with their own ids.
     */
    public static final int edit_text_dialog = R.layout.edit_text_dialog;
    public static final int edu_full_screen_sheet = R.layout.edu_full_screen_sheet;
    public static final int edu_multipage = R.layout.edu_multipage;
    public static final int end_of_feed_actions = R.layout.end_of_feed_actions;
    public static final int feed_action_bar = R.layout.feed_action_bar;
    /**
     * The feed layouts have separate files for the card, the action bar, and the profile and
     * today-tab headers.
     */
    public static final int feed_card_view = R.layout.feed_card_view;
    public static final int feed_header_profile = R.layout.feed_header_profile;
    public static final int feed_header_today_tab = R.layout.feed_header_today_tab;
    public static final int find_friends_fragment = R.layout.find_friends_fragment;
    public static final int follow_discovery_list = R.layout.follow_discovery_list;
    /**
     * header_condensed and header_magazine are two distinct header layouts.
     */
    public static final int header_condensed = R.layout.header_condensed;
    public static final int header_magazine = R.layout.header_magazine;
    public static final int item_action_bar_attribution = R.layout.item_action_bar_attribution;
    public static final int loading_dialog = R.layout.loading_dialog;
    public static final int name_entry_fragment = R.layout.name_entry_fragment;
    /**
     * package_header, package_see_more and package_storyboard_item are three layouts, each with
     * its own id.
     */
    public static final int package_header = R.layout.package_header;
    public static final int package_see_more = R.layout.package_see_more;
    public static final int package_storyboard_item = R.layout.package_storyboard_item;
    public static final int placeholder_fragment = R.layout.placeholder_fragment;
    /**
     * The density settings come as three layouts: the whole screen, its header and one item.
     */
    public static final int settings_density = R.layout.settings_density;
    public static final int settings_density_header = R.layout.settings_density_header;
    public static final int settings_density_item = R.layout.settings_density_item;
    public static final int storyboard_hero_item_view = R.layout.storyboard_hero_item_view;
    public static final int toolbar_personalize_button = R.layout.toolbar_personalize_button;
    /**
     * toolbar_up_view and toolbar_personalize_button are separate layouts, each with its own id.
     */
    public static final int toolbar_up_view = R.layout.toolbar_up_view;
    public static final int youtube_player = R.layout.youtube_player;
}
