/*
 * Returns AppModule.accountIdLookup(), a function mapping one string to another, and fails on
 * null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function1;

public final class StringMapProvider {
    public static Function1<String, String> provideStringMap() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.accountIdLookup());
    }
}
