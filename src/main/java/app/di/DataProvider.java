/*
 * Supplies the Data returned by AppModule.createServiceNameResolver() and rejects a null result.
 */
package app.di;

import data.Data;

import dagger.internal.Preconditions;

public final class DataProvider {
    public static Data provideData() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.createServiceNameResolver());
    }
}
