package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Styles {
    private Styles() {
    }

    public static final int alert_dialog = R.style.alert_dialog;
    public static final int loading_dialog = R.style.loading_dialog;
}
