/*
 * Returns AppModule.syncUserAction(), a function with no arguments that returns Unit, and fails
 * with NullPointerException on null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitProvider {
    public static Function0<Unit> provideUnit() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.syncUserAction());
    }
}
