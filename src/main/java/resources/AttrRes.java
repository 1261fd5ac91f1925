package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int capture_background = R.attr.capture_background;
}
