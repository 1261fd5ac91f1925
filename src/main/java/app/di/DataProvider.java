package app.di;

import data.Data;

public final class DataProvider implements rl.a_2 {
    /**
     * Returns the Data instance from createServiceNameResolver.
     */
    public static Data provideData() {
        return ai.b_2.c(AppModule.INSTANCE.createServiceNameResolver());
    }
}
