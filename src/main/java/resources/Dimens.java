package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package: the callers read most of these as colours, so they point at colour resources.
 */
public final class Dimens {
    private Dimens() {
    }

    public static final int D = R.color.D;
    public static final int F = R.color.F;
    public static final int J = R.color.J;
    public static final int T = R.color.T;
    public static final int default_sheet_background = R.color.default_sheet_background;
    public static final int dominant_color_tint = R.color.dominant_color_tint;
    public static final int p = R.color.p;
}
