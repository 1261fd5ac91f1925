package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class MenuResources {
    private MenuResources() {
    }

    public static final int JSON_EXPLORER = R.menu.json_explorer;
}
