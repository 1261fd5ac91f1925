package app.di;

import android.content.Context;

public final class ContextStringActionProvider implements rl.a_2 {
    /**
     * Supplies the launch-activity starter bound to the given context.
     */
    public static em.l_2<String, sl.l0_2> provideContextStringAction(Context appContext) {
        return ai.b_2.c(AppModule.INSTANCE.launchActivityStarter(appContext));
    }
}
