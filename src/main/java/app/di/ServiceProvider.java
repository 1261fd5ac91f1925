package app.di;

import services.ServiceHolder;

public final class ServiceProvider implements rl.a_2 {
    /**
     * Returns the ServiceHolder from createErrorLogger.
     */
    public static ServiceHolder provideService() {
        return ai.b_2.c(AppModule.INSTANCE.createErrorLogger());
    }
}
