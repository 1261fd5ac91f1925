/*
 * Holds, as constants, string resource ids that the code of this package resolves into text.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Strings {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Strings() {
    }

    /**
     * The error, loading and second-loading texts each come as a title and message pair.
     */
    public static final int errorMessage = R.string.errorMessage;
    public static final int errorTitle = R.string.errorTitle;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int loadingTitle = R.string.loadingTitle;
    /**
     * magazines and magazinesHeader are two separate strings.
     */
    public static final int magazines = R.string.magazines;
    public static final int magazinesHeader = R.string.magazinesHeader;
    public static final int secondLoadingMessage = R.string.secondLoadingMessage;
    public static final int secondLoadingTitle = R.string.secondLoadingTitle;
    /**
     * siteErrorMessage is a string of its own, apart from errorMessage.
     */
    public static final int siteErrorMessage = R.string.siteErrorMessage;
}
