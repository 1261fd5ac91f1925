package app.di;

import android.app.Application;

import flipboard.app.FlipboardApplication;

/**
 * The component is built from this application's context by the supplier handed to the component
 * manager.
 */
public abstract class BaseApplication extends Application implements zh.c_2 {
    private boolean injected = false;

    public final dagger.hilt.android.internal.managers.d_2 getComponentManager() {
        return componentManager;
    }

    private final dagger.hilt.android.internal.managers.d_2 componentManager = new dagger.hilt.android.internal.managers.d_2(
            new dagger.hilt.android.internal.managers.e_2() {
                @Override
                public Object get() {
                    return DaggerAppComponent.builder()
                            .applicationContextModule(new xh.a_2(BaseApplication.this))
                            .build();
                }
            });

    protected void injectIfNecessary() {
        // The flag is set before the call, so a nested call returns at once and a failed injection
        // is not retried.
        if (!injected) {
            injected = true;
            ((ApplicationInjector) y())
                    .injectApplication(((FlipboardApplication) zh.e_2.a(this)));
        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so injected fields are set first.
        injectIfNecessary();
        super.onCreate();
    }

    @Override
    public final Object y() {
        return getComponentManager().y();
    }
}
