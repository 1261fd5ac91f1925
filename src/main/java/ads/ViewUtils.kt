package ads

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import flipboard.activities.BaseActivity

/** View helpers. */
object ViewUtils {

    /** The activity [view] is shown in; views of the app are always in one of its activities. */
    @JvmStatic
    fun getActivity(view: View): BaseActivity {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is BaseActivity) return context
            context = context.baseContext
        }
        throw IllegalStateException("View is not shown in an activity of the app: $view")
    }
}
