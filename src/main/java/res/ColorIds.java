package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class ColorIds {
    private ColorIds() {
    }

    public static final int white_65 = R.color.white_65;
}
