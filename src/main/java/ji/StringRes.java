/*
 * Exposes a fixed set of string resource ids from R.string as int constants, so code in this
 * package can refer to them through one class.
 */
package ji;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class StringRes {
    /**
     * The private constructor keeps the class from being instantiated; it holds only constants.
     */
    private StringRes() {
    }

    public static final int login_failed_message = R.string.login_failed_message;
    public static final int login_failed_title = R.string.login_failed_title;
    public static final int native_login_failed = R.string.native_login_failed;
    public static final int native_login_succeeded = R.string.native_login_succeeded;
    public static final int profile_title = R.string.profile_title;
    public static final int sign_in_error = R.string.sign_in_error;
}
