package app.di;

import android.content.SharedPreferences;

import core.AppPreferences;

public final class PreferencesProvider implements rl.a_2 {
    /**
     * Returns the AppPreferences that createApiClient builds from the given prefs.
     */
    public static AppPreferences providePreferences(SharedPreferences prefs) {
        return ai.b_2.c(AppModule.INSTANCE.createApiClient(prefs));
    }
}
