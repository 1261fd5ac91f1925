package app.dialog.builder;

/**
 * Builder for a dialogs.Dialog that takes no host. build is its only step.
 */
public interface DialogBuilder {
    dialogs.Dialog build();
}
