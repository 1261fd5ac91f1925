/*
 * Passes the SharedPreferences to AppModule.createApiClient and returns its AppPreferences result,
 * throwing NullPointerException if that result is null.
 */
package app.di;

import android.content.SharedPreferences;

import core.AppPreferences;

import dagger.internal.Preconditions;

public final class PreferencesProvider {
    public static AppPreferences providePreferences(SharedPreferences prefs) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.createApiClient(prefs));
    }
}
