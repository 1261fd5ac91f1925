/*
 * Injects dependencies into a SectionActivity subclass through the Hilt component that the
 * activity itself holds. A listener registered in the constructor runs the injection once the
 * activity's context becomes available, and a flag keeps repeat calls from injecting twice.
 */
package flipboard.activities;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects the {@link SectionActivity} once a context is available.
 */
public abstract class InjectingSectionActivity extends BaseActivity {

    /**
     * Set before the injector call, so any second inject() call returns at once.
     */
    private boolean injected = false;

    InjectingSectionActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        // The later cast of this to SectionActivity is checked at run time, so a subclass of
        // another type throws ClassCastException.
        if (!injected) {
            injected = true;
            ((SectionActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSectionActivity((SectionActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
