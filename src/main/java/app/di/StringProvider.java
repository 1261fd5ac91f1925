/*
 * Returns AppModule.communityGuidelinesUrl(), a string supplier, and fails if it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class StringProvider {
    public static Function0<String> provideString() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.communityGuidelinesUrl());
    }
}
