/*
 * Returns AppModule.serviceLoginCheck(), a function from String to Boolean, or throws if that
 * value is null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function1;

public final class StringBooleanFunctionProvider {
    public static Function1<String, Boolean> provideStringBooleanFunction() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.serviceLoginCheck());
    }
}
