/*
 * Holds, as constants, the drawable resource ids for the code of this package.
 */
package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Drawables {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Drawables() {
    }

    public static final int G = R.drawable.G;
    public static final int H = R.drawable.H;
    /**
     * default_video_poster is a drawable resource of its own.
     */
    public static final int default_video_poster = R.drawable.default_video_poster;
    public static final int ic_reader_mode = R.drawable.ic_reader_mode;
    /**
     * icon_error and icon_info are two separate drawables.
     */
    public static final int icon_error = R.drawable.icon_error;
    public static final int icon_info = R.drawable.icon_info;
    /**
     * image_placeholder is a separate drawable from the icons above.
     */
    public static final int image_placeholder = R.drawable.image_placeholder;
    public static final int t1 = R.drawable.t1;
    public static final int u1 = R.drawable.u1;
    public static final int v1 = R.drawable.v1;
}
