/*
 * Returns AppModule.credentialsWriter(), a function taking two strings and returning Unit, and
 * throws NullPointerException on null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StringPairActionProvider {
    public static Function2<String, String, Unit> provideStringPairAction() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.credentialsWriter());
    }
}
