package app.di

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.util.WeakHashMap

/**
 * Keeps the component of each activity and fragment, as Hilt's component managers would: the
 * activity-retained component lives in a view model of the activity (so it outlasts a
 * configuration change), the activity and fragment components as long as their owner.
 */
object AppComponents {
    private val activityComponents = WeakHashMap<ComponentActivity, ActivityEntryPoint>()
    private val fragmentComponents = WeakHashMap<Fragment, FragmentEntryPoint>()

    /** The application component. */
    @JvmStatic
    fun applicationComponent(context: Context): ViewEntryPoint =
        (context.applicationContext as GeneratedComponentManagerHolder).generatedComponent() as ViewEntryPoint

    @JvmStatic
    fun activityComponent(activity: ComponentActivity): ActivityEntryPoint = synchronized(activityComponents) {
        activityComponents.getOrPut(activity) {
            val retained = ViewModelProvider(activity, RetainedComponentHolder.Factory(applicationComponent(activity)))
                .get(RetainedComponentHolder::class.java).component
            retained.activityBuilder().setActivity(activity).build() as ActivityEntryPoint
        }
    }

    @JvmStatic
    fun fragmentComponent(fragment: Fragment): FragmentEntryPoint = synchronized(fragmentComponents) {
        fragmentComponents.getOrPut(fragment) {
            activityComponent(fragment.requireActivity()).fragmentBuilder().setFragment(fragment).build() as FragmentEntryPoint
        }
    }

    /**
     * The factory of [activity]'s view models: the component's, then [delegate] (the activity's own
     * default; an override of getDefaultViewModelProviderFactory passes its super's).
     */
    @JvmStatic
    @JvmOverloads
    fun viewModelFactory(
        activity: ComponentActivity,
        delegate: ViewModelProvider.Factory = activity.defaultViewModelProviderFactory,
    ): ViewModelProvider.Factory = activityComponent(activity).viewModelFactoryBuilder().create(delegate)

    /** The factory of [fragment]'s view models: the component's, then [delegate] (as for activities). */
    @JvmStatic
    @JvmOverloads
    fun viewModelFactory(
        fragment: Fragment,
        delegate: ViewModelProvider.Factory = fragment.defaultViewModelProviderFactory,
    ): ViewModelProvider.Factory = fragmentComponent(fragment).viewModelFactoryBuilder().create(delegate)

    /** Holds an activity's retained component across configuration changes. */
    class RetainedComponentHolder(val component: ManagerEntryPoint) : ViewModel() {
        class Factory(private val application: ViewEntryPoint) : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RetainedComponentHolder(application.dialogBuilder().build() as ManagerEntryPoint) as T
        }
    }
}
