package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Themes {
    private Themes() {
    }

    public static final int toolbar_default = R.style.toolbar_default;
    public static final int toolbar_inverted = R.style.toolbar_inverted;
}
