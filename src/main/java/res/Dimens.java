package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package: the callers read most of these as colours, so they point at colour resources.
 */
public final class Dimens {
    private Dimens() {
    }

    public static final int action_bar_highlight = R.color.action_bar_highlight;
    public static final int ad_item_bottom_padding = R.dimen.ad_item_bottom_padding;
    public static final int ad_item_side_padding = R.dimen.ad_item_side_padding;
    public static final int attribution_avatar_size = R.dimen.attribution_avatar_size;
    public static final int bottom_sheet_dim = R.color.bottom_sheet_dim;
    public static final int label_text = R.color.label_text;
    public static final int label_text_inverted = R.color.label_text_inverted;
    public static final int link_color = R.color.link_color;
    public static final int topic_selected = R.color.topic_selected;
}
