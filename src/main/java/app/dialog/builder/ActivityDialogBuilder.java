package app.dialog.builder;

import android.app.Activity;

/**
 * Fluent builder for an activity component. setActivity returns the builder so calls can be chained.
 */
public interface ActivityDialogBuilder {

    ActivityDialogBuilder setActivity(Activity activity);

    dagger.hilt.android.components.ActivityComponent build();
}
