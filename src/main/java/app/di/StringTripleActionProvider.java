/*
 * Returns AppModule.messageDisplayer(), a function of three strings that returns Unit, and throws
 * NullPointerException if it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class StringTripleActionProvider {
    public static Function3<String, String, String, Unit> provideStringTripleAction() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.messageDisplayer());
    }
}
