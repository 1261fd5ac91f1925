package flipboard.activities;

import android.content.Context;

/**
 * Injects the {@link SectionActivity} once a context is available.
 */
public abstract class InjectingSectionActivity extends BaseActivity {

    private boolean injected = false;

    InjectingSectionActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new e.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        // The flag limits injection to a single run, whether it is reached from the context
        // listener or from any other caller.
        if (!injected) {
            injected = true;
            ((SectionActivityInjector) ((zh.c_2) zh.e_2.a(this)).y()).injectSectionActivity((SectionActivity) zh.e_2.a(this));
        }
    }
}
