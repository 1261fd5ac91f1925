package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Dimens2 {
    private Dimens2() {
    }

    public static final int commentsSheetPeekSize = R.dimen.commentsSheetPeekSize;
    public static final int p0 = R.dimen.p0;
    public static final int sheet_margin = R.dimen.sheet_margin;
    public static final int spotlight_title_margin = R.dimen.spotlight_title_margin;
}
