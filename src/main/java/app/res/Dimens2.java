package app.res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Dimens2 {
    private Dimens2() {
    }

    public static final int ad_item_padding = R.dimen.ad_item_padding;
    public static final int ad_item_padding_top = R.dimen.ad_item_padding_top;
}
