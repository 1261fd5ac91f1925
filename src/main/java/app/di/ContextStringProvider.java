/*
 * Returns AppModule.defaultAccountName(appContext), a string supplier, and throws
 * NullPointerException rather than returning null.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class ContextStringProvider {
    public static Function0<String> provideContextString(Context appContext) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.defaultAccountName(appContext));
    }
}
