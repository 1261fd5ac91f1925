/*
 * Holds, as constants, the animation resource ids for the code of this package.
 */
package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class AnimationResources {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private AnimationResources() {
    }

    public static final int a = R.anim.a;
    public static final int b = R.anim.b;
    /**
     * The briefing animation has one entry and two exits, one toward the bottom and one toward the
     * top.
     */
    public static final int briefing_enter = R.anim.briefing_enter;
    public static final int briefing_exit_bottom = R.anim.briefing_exit_bottom;
    public static final int briefing_exit_top = R.anim.briefing_exit_top;
    /**
     * enter_anim and exit_anim are separate resources from the ones above.
     */
    public static final int enter_anim = R.anim.enter_anim;
    public static final int exit_anim = R.anim.exit_anim;
    public static final int image_detail_exit = R.anim.image_detail_exit;
}
