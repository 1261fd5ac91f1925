package anim;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class AnimationResources {
    private AnimationResources() {
    }

    public static final int enterAnimation = R.anim.enter_animation;
    public static final int exitAnimation = R.anim.exit_animation;
}
