package app.res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Strings {
    private Strings() {
    }

    public static final int embedded_publisher_format = R.string.embedded_publisher_format;
    public static final int youtube = R.string.youtube;
}
