package app.res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package: the callers read most of these as colours, so they point at colour resources.
 */
public final class Dimens {
    private Dimens() {
    }

    public static final int link_color = R.color.link_color;
}
