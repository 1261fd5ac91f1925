package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package: most of these are theme attributes (the callers resolve them against the theme); the rest are
 * colour resources.
 */
public final class Colors {
    private Colors() {
    }

    public static final int dim_background = R.attr.dim_background;
    public static final int reader_button_disabled = R.attr.reader_button_disabled;
    public static final int reader_button_enabled = R.attr.reader_button_enabled;
    public static final int share_background = R.attr.share_background;
}
