package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Fonts {
    private Fonts() {
    }

    public static final int toolbar_title_font = R.font.toolbar_title_font;
}
