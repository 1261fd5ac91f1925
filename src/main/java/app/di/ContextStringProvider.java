package app.di;

import android.content.Context;

public final class ContextStringProvider implements rl.a_2 {
    /**
     * Supplies the default account name source for the given context.
     */
    public static em.a_2<String> provideContextString(Context appContext) {
        return ai.b_2.c(AppModule.INSTANCE.defaultAccountName(appContext));
    }
}
