/*
 * Returns AppModule.mutedAuthors(), a supplier of a string list, and rejects null with
 * NullPointerException.
 */
package app.di;

import java.util.List;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class StringListProvider {
    public static Function0<List<String>> provideStringList() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.mutedAuthors());
    }
}
