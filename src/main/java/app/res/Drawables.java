package app.res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Drawables {
    private Drawables() {
    }

    public static final int playback_pause = R.drawable.playback_pause;
    public static final int playback_play = R.drawable.playback_play;
    public static final int publisher_placeholder = R.drawable.publisher_placeholder;
}
