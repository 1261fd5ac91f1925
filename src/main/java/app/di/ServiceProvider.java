package app.di;

import services.ServiceHolder;

import dagger.internal.Preconditions;

public final class ServiceProvider {
    /**
     * Returns the ServiceHolder from createErrorLogger.
     */
    public static ServiceHolder provideService() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.createErrorLogger());
    }
}
