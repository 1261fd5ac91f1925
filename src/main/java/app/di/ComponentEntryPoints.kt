package app.di

import androidx.lifecycle.ViewModel
import app.dialog.builder.ActivityDialogBuilder
import app.dialog.builder.DialogBuilder
import app.dialog.builder.FragmentDialogBuilder
import dagger.hilt.android.ActivityRetainedLifecycle
import factories.ViewModelFactory
import javax.inject.Provider

// The component reaches its child components through these. They hold the roles of Hilt's
// internal entry points (ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint
// and ActivityRetainedLifecycleEntryPoint, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
// FragmentComponentManager.FragmentComponentBuilderEntryPoint, DefaultViewModelFactories' Activity
// and FragmentEntryPoint, HiltViewModelFactory.ViewModelFactoriesEntryPoint), but this component
// names their methods and builders its own way and keys its view models by class name, so it cannot
// implement the library's interfaces.

/** The application component's way to the activity-retained component. */
interface RetainedComponentBuilderEntryPoint {
    fun dialogBuilder(): DialogBuilder
}

/** The activity-retained component's lifecycle. */
interface RetainedLifecycleEntryPoint {
    fun retainedComponent(): ActivityRetainedLifecycle
}

/** The activity-retained component's way to an activity component. */
interface ActivityComponentBuilderEntryPoint {
    fun activityBuilder(): ActivityDialogBuilder
}

/** The activity component's way to a fragment component. */
interface FragmentComponentBuilderEntryPoint {
    fun fragmentBuilder(): FragmentDialogBuilder
}

/** The view model factory of an activity or fragment component. */
interface ViewModelFactoryEntryPoint {
    fun viewModelFactoryBuilder(): ViewModelFactory.Builder
}

/** The view-model component's providers, by the view model's class name. */
interface ViewModelMapEntryPoint {
    fun viewModelProviders(): Map<String, Provider<ViewModel>>
}
