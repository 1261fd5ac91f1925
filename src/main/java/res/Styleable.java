/*
 * Holds the FLToolbar styleable as constants.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Styleable {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Styleable() {
    }

    /**
     * The attribute array is what obtainStyledAttributes takes to read FLToolbar's attributes.
     */
    public static final int[] FLToolbar = R.styleable.FLToolbar;
    /**
     * Each of these ints is an index into the TypedArray that obtainStyledAttributes returns, not
     * a resource id.
     */
    public static final int FLToolbar_buttons = R.styleable.FLToolbar_buttons;
    public static final int FLToolbar_dividerColor = R.styleable.FLToolbar_dividerColor;
    public static final int FLToolbar_dividerEnabled = R.styleable.FLToolbar_dividerEnabled;
    public static final int FLToolbar_dividerInset = R.styleable.FLToolbar_dividerInset;
    public static final int FLToolbar_inverted = R.styleable.FLToolbar_inverted;
    public static final int FLToolbar_showNavigation = R.styleable.FLToolbar_showNavigation;
    public static final int FLToolbar_showUpButton = R.styleable.FLToolbar_showUpButton;
    public static final int FLToolbar_title = R.styleable.FLToolbar_title;
    public static final int FLToolbar_titleTextAppearance = R.styleable.FLToolbar_titleTextAppearance;
}
