/*
 * Returns AppModule.accountEmail(), a supplier of a string, and rejects a null result.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class StringValueProvider {
    public static Function0<String> provideStringValue() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.accountEmail());
    }
}
