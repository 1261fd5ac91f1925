package flipboard.activities;

import android.content.Context;

/**
 * Injects the {@link TopicPickerActivity} once a context is available.
 */
public abstract class InjectingTopicPickerActivity extends BaseActivity {

    private boolean injected = false;

    InjectingTopicPickerActivity() {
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
            ((TopicPickerActivityInjector) ((zh.c_2) zh.e_2.a(this)).y()).injectTopicPickerActivity((TopicPickerActivity) zh.e_2.a(this));
        }
    }
}
