/*
 * Returns AppModule.emailConfirmed() as a Function0 of Boolean, and throws NullPointerException if
 * it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class BooleanProvider {
    public static Function0<Boolean> provideBoolean() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.emailConfirmed());
    }
}
