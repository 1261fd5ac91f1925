package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class AppColors {
    private AppColors() {
    }

    public static final int Surface = R.color.Surface;
}
