package app.di;

import android.content.Context;

public final class ContextActionProvider implements rl.a_2 {
    /**
     * Supplies the login launcher, which takes a Boolean callback.
     */
    public static em.r_2<Context, String, String, em.l_2<Boolean, sl.l0_2>, sl.l0_2> provideContextAction() {
        return ai.b_2.c(AppModule.INSTANCE.loginLauncher());
    }
}
