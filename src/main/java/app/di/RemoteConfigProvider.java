/*
 * Returns the RemoteConfig produced by AppModule.cacheStore(), which must not be null.
 */
package app.di;

import config.RemoteConfig;

import dagger.internal.Preconditions;

public final class RemoteConfigProvider {
    public static RemoteConfig provideRemoteConfig() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.cacheStore());
    }
}
