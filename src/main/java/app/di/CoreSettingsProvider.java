package app.di;

import core.AppInfo;

public final class CoreSettingsProvider implements rl.a_2 {
    /**
     * Returns the AppInfo from AppModule's appInfo method.
     */
    public static AppInfo provideCoreSettings() {
        return ai.b_2.c(AppModule.INSTANCE.appInfo());
    }
}
