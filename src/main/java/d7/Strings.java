/*
 * Each field holds the R.string id of the same name, so code in this package can name its strings
 * through this class. The private constructor leaves it a holder of static fields only.
 */
package d7;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * These cover hints, failure and error titles and messages; the numbers are whatever R assigns
     * when the app is built.
     */
    public static final int externalServiceHint = R.string.externalServiceHint;
    public static final int failureMessage = R.string.failureMessage;
    public static final int failureMessageWithReason = R.string.failureMessageWithReason;
    public static final int failureTitle = R.string.failureTitle;
    public static final int idleHint = R.string.idleHint;
    public static final int imageHint = R.string.imageHint;
    public static final int itemErrorMessage = R.string.itemErrorMessage;
    public static final int itemErrorTitle = R.string.itemErrorTitle;
    public static final int linkHint = R.string.linkHint;
    public static final int nativeServiceHint = R.string.nativeServiceHint;
    public static final int processingErrorMessage = R.string.processingErrorMessage;
    public static final int processingErrorTitle = R.string.processingErrorTitle;
}
