/*
 * Exposes layout resource ids from the app's R class as constants, so this package's code refers
 * to them in one place.
 */
package ji;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Layouts {
    /**
     * Only constants live here, so no instance can be created from outside.
     */
    private Layouts() {
    }

    public static final int activity_profile = R.layout.activity_profile;
    public static final int activity_service_list = R.layout.activity_service_list;
    public static final int service_login_native = R.layout.service_login_native;
    public static final int service_login_web = R.layout.service_login_web;
    public static final int service_login_web_dialog = R.layout.service_login_web_dialog;
}
