/*
 * Returns the function from a string and an Integer to a Drawable that AppModule.avatarFactory
 * builds for the application context; a null result throws.
 */
package app.di;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function2;

public final class ContextDrawableFunctionProvider {
    public static Function2<String, Integer, Drawable> provideContextDrawableFunction(Context appContext) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.avatarFactory(appContext));
    }
}
