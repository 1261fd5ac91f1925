package app.dialog.builder;

import android.app.Activity;

/**
 * Fluent builder for an ActivityDialog. setActivity returns the builder so calls can be chained.
 */
public interface ActivityDialogBuilder {

    ActivityDialogBuilder setActivity(Activity activity);

    dialogs.ActivityDialog build();
}
