package app.dialog.builder;

/**
 * Builder for an activity-retained component, which takes no host. build is its only step.
 */
public interface DialogBuilder {
    dagger.hilt.android.components.ActivityRetainedComponent build();
}
