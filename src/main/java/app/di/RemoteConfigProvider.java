package app.di;

import config.RemoteConfig;

public final class RemoteConfigProvider implements rl.a_2 {
    /**
     * Returns the RemoteConfig from AppModule's cacheStore method.
     */
    public static RemoteConfig provideRemoteConfig() {
        return ai.b_2.c(AppModule.INSTANCE.cacheStore());
    }
}
