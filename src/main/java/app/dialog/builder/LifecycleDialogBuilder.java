package app.dialog.builder;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;

/**
 * Fluent builder for a view-model component. Both setters return the builder so calls can be chained.
 */
public interface LifecycleDialogBuilder {

    LifecycleDialogBuilder setLifecycleOwner(SavedStateHandle lifecycle);

    LifecycleDialogBuilder setFactory(ViewModelLifecycle factory);

    dagger.hilt.android.components.ViewModelComponent build();
}
