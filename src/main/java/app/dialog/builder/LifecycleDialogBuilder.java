package app.dialog.builder;

import androidx.lifecycle.m0_2;

import factory.DialogFactory;

/**
 * Fluent builder for a LifecycleDialog. Both setters return the builder so calls can be chained.
 */
public interface LifecycleDialogBuilder {

    LifecycleDialogBuilder setLifecycleOwner(m0_2 lifecycle);

    LifecycleDialogBuilder setFactory(DialogFactory factory);

    dialogs.LifecycleDialog build();
}
