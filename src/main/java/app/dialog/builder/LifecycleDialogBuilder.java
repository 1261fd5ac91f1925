package app.dialog.builder;

import androidx.lifecycle.SavedStateHandle;

import factory.DialogFactory;

/**
 * Fluent builder for a LifecycleDialog. Both setters return the builder so calls can be chained.
 */
public interface LifecycleDialogBuilder {

    LifecycleDialogBuilder setLifecycleOwner(SavedStateHandle lifecycle);

    LifecycleDialogBuilder setFactory(DialogFactory factory);

    dialogs.LifecycleDialog build();
}
