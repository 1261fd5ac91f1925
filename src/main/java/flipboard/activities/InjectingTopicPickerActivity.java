/*
 * Injects dependencies into a TopicPickerActivity subclass through the Hilt component held by the
 * activity. The injection runs from a context-available listener registered in the constructor,
 * and the injected flag limits it to a single run.
 */
package flipboard.activities;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects the {@link TopicPickerActivity} once a context is available.
 */
public abstract class InjectingTopicPickerActivity extends BaseActivity {

    private boolean injected = false;

    InjectingTopicPickerActivity() {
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
        if (!injected) {
            // Set first so a repeat call skips injection; the cast of this to TopicPickerActivity
            // below is checked at run time and throws ClassCastException for any other subclass.
            injected = true;
            ((TopicPickerActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTopicPickerActivity((TopicPickerActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
