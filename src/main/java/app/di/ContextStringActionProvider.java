/*
 * Returns the string-consuming function that AppModule.launchActivityStarter builds from the
 * application context; a null result throws NullPointerException.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContextStringActionProvider {
    public static Function1<String, Unit> provideContextStringAction(Context appContext) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.launchActivityStarter(appContext));
    }
}
