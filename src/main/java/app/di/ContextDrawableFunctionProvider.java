package app.di;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextDrawableFunctionProvider implements rl.a_2 {
    /**
     * Supplies the avatar factory for the context, taking a string and Integer.
     */
    public static em.p_2<String, Integer, Drawable> provideContextDrawableFunction(Context appContext) {
        return ai.b_2.c(AppModule.INSTANCE.avatarFactory(appContext));
    }
}
