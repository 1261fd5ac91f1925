/*
 * Static provider with one method; a null logger from AppModule throws NullPointerException
 * instead of being returned.
 */
package app.di;

import app.logging.CrashLogger;

import dagger.internal.Preconditions;

public final class ServiceProvider {
    /**
     * Returns the CrashLogger from createErrorLogger.
     */
    public static CrashLogger provideService() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.createErrorLogger());
    }
}
