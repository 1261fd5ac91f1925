/*
 * Application base that builds the Dagger component on demand and injects the running application
 * into it once. onCreate calls injectIfNecessary before super.onCreate. injectIfNecessary fetches
 * the component from the manager, casts it to ApplicationInjector and passes this object, cast to
 * FlipboardApplication.
 */
package app.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import flipboard.app.FlipboardApplication;

public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {
    /**
     * Makes any call to injectIfNecessary after the first one do nothing.
     */
    private boolean injected = false;

    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    /**
     * The supplier runs only when the manager first needs the component, and builds it with this
     * application as its context.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
            new ComponentSupplier() {
                @Override
                public Object get() {
                    return DaggerAppComponent.builder()
                            .applicationContextModule(new ApplicationContextModule(BaseApplication.this))
                            .build();
                }
            });

    protected void injectIfNecessary() {
        if (!injected) {
            // Set before injecting, so a call made during injection returns without injecting
            // again.
            injected = true;
            ((ApplicationInjector) generatedComponent())
                    .injectApplication(((FlipboardApplication) UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public void onCreate() {
        injectIfNecessary();
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
