/*
 * Supplies the AppInfo from AppModule.appInfo() and fails with NullPointerException on null.
 */
package app.di;

import core.AppInfo;

import dagger.internal.Preconditions;

public final class CoreSettingsProvider {
    public static AppInfo provideCoreSettings() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.appInfo());
    }
}
