package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Menus {
    private Menus() {
    }

    public static final int dfp_debug = R.menu.dfp_debug;
    public static final int item_actions = R.menu.item_actions;
}
