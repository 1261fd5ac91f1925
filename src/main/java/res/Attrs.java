package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Attrs {
    private Attrs() {
    }

    public static final int toolbar_inverted = R.attr.toolbar_inverted;
}
