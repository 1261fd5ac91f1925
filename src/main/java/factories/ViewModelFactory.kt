package factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.di.ViewModelMapEntryPoint
import app.dialog.builder.LifecycleDialogBuilder
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl

/**
 * Makes the view models the component knows (by class name) through a new view-model component
 * each, and leaves every other view model to [delegate].
 */
class ViewModelFactory(
    private val keys: Set<String>,
    private val builder: LifecycleDialogBuilder,
    private val delegate: ViewModelProvider.Factory,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        if (modelClass.name !in keys) {
            return delegate.create(modelClass, extras)
        }
        val lifecycle = RetainedLifecycleImpl()
        val component = builder.setLifecycleOwner(extras.createSavedStateHandle()).setFactory(lifecycle).build()
        val provider = (component as ViewModelMapEntryPoint).viewModelProviders()[modelClass.name]
            ?: throw IllegalStateException("No provider for the view model ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        val viewModel = provider.get() as T
        viewModel.addCloseable { lifecycle.dispatchOnCleared() }
        return viewModel
    }

    /** Holds an activity or fragment component's view model keys and view-model component builder. */
    class Builder(private val keys: Set<String>, private val builder: LifecycleDialogBuilder) {
        /** The factory for an activity or fragment whose own default factory is [delegate]. */
        fun create(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = ViewModelFactory(keys, builder, delegate)
    }
}
