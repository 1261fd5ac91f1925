/*
 * Returns AppModule.socialActivityLiker(), a function of two strings with no result; a null value
 * throws NullPointerException.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StringPairProvider {
    public static Function2<String, String, Unit> provideStringPair() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.socialActivityLiker());
    }
}
