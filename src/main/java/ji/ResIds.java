/*
 * Exposes view ids from the app's R class as constants, so this package's code refers to them in
 * one place.
 */
package ji;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class ResIds {
    /**
     * Only constants live here, so no instance can be created from outside.
     */
    private ResIds() {
    }

    public static final int fragment_container = R.id.fragment_container;
    public static final int help_button = R.id.help_button;
    public static final int login_button = R.id.login_button;
    public static final int password = R.id.password;
    public static final int toolbar = R.id.toolbar;
    public static final int username = R.id.username;
    public static final int web_view = R.id.web_view;
}
