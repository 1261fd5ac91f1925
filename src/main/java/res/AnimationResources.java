/*
 * Holds the animation resource ids as constants for the code of this package.
 */
package res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class AnimationResources {
    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private AnimationResources() {
    }

    public static final int activity_exit = R.anim.activity_exit;
    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
    public static final int transition_enter = R.anim.transition_enter;
    public static final int transition_exit = R.anim.transition_exit;
}
