/*
 * Holds, as constants, dimension resource ids for the code of this package; each is resolved
 * through Resources into a size for the current screen density.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Dimens2 {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Dimens2() {
    }

    /**
     * These upper-case names point at dimension resources with the same upper-case names.
     */
    public static final int DIVIDER_HEIGHT = R.dimen.DIVIDER_HEIGHT;
    public static final int SPACING = R.dimen.SPACING;
    public static final int action_bar_height = R.dimen.action_bar_height;
    public static final int avatar_size = R.dimen.avatar_size;
    public static final int avatar_spacing = R.dimen.avatar_spacing;
    public static final int busy_view_size = R.dimen.busy_view_size;
    public static final int follow_button_margin_end = R.dimen.follow_button_margin_end;
    public static final int label_top_margin = R.dimen.label_top_margin;
    public static final int package_header_image_margin = R.dimen.package_header_image_margin;
    /**
     * title_bar_height and action_bar_height are separate resources, each with its own value.
     */
    public static final int title_bar_height = R.dimen.title_bar_height;
    public static final int toolbar_divider_height = R.dimen.toolbar_divider_height;
    public static final int toolbar_divider_inset = R.dimen.toolbar_divider_inset;
    /**
     * The toolbar title has both a normal and a minimum text size resource.
     */
    public static final int toolbar_title_min_text_size = R.dimen.toolbar_title_min_text_size;
    public static final int toolbar_title_text_size = R.dimen.toolbar_title_text_size;
}
