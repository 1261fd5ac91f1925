/*
 * Exposes layout resource ids as constants of this package, so its code names layouts through this
 * class. The private constructor stops instances being made.
 */
package app.res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int hidden_item = R.layout.hidden_item;
    public static final int native_ad_item = R.layout.native_ad_item;
    public static final int status_item = R.layout.status_item;
    public static final int status_item_section = R.layout.status_item_section;
    public static final int status_item_small = R.layout.status_item_small;
}
