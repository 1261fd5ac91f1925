/*
 * Holds, as constants, colour-related ids of two kinds. Sixteen are theme attributes (R.attr) and
 * must be resolved against the current theme to get a colour. Eight are colour resources (R.color)
 * that can be read directly.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package: most of these are theme attributes (the callers resolve them against the theme); the rest are
 * colour resources.
 */
public final class Colors {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Colors() {
    }

    /**
     * A colour resource, unlike the attribute next to it, so it needs no theme lookup.
     */
    public static final int DEFAULT = R.color.DEFAULT;
    /**
     * An attribute id, not a colour: passing it straight to a colour getter would not give the
     * themed colour.
     */
    public static final int DIVIDER = R.attr.DIVIDER;
    public static final int actionBarBackground = R.attr.actionBarBackground;
    public static final int action_bar_icon = R.attr.action_bar_icon;
    public static final int action_bar_text = R.attr.action_bar_text;
    public static final int attribution_link_color = R.attr.attribution_link_color;
    public static final int attribution_text_color = R.attr.attribution_text_color;
    public static final int attribution_username_color = R.attr.attribution_username_color;
    public static final int author_text_color = R.attr.author_text_color;
    /**
     * Both spellings exist: background is a colour resource, while backgroundColor is a theme
     * attribute.
     */
    public static final int background = R.color.background;
    public static final int backgroundColor = R.attr.backgroundColor;
    public static final int iconTint = R.color.iconTint;
    public static final int sponsor_open_tint = R.attr.sponsor_open_tint;
    public static final int storyboard_background = R.attr.storyboard_background;
    public static final int storyboard_text_color = R.attr.storyboard_text_color;
    public static final int textColor = R.color.textColor;
    /**
     * textPrimary and text_primary are two distinct theme attributes with their own values.
     */
    public static final int textPrimary = R.attr.textPrimary;
    public static final int text_primary = R.attr.text_primary;
    /**
     * The toolbar colours come in plain and inverted pairs, all of them fixed colour resources.
     */
    public static final int toolbar_divider = R.color.toolbar_divider;
    public static final int toolbar_divider_inverted = R.color.toolbar_divider_inverted;
    public static final int toolbar_title = R.color.toolbar_title;
    public static final int toolbar_title_inverted = R.color.toolbar_title_inverted;
    public static final int unselectedTextColor = R.attr.unselectedTextColor;
    /**
     * A theme attribute like the others here; its value is resolved from the theme.
     */
    public static final int usesDarkBackground = R.attr.usesDarkBackground;
}
