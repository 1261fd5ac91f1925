package ads

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import flipboard.activities.BaseActivity

/** View helpers. */
object ViewUtils {

    /** The activity [view] is shown in; views of the app are always in one of its activities. */
    @JvmStatic
    fun getActivity(view: View): BaseActivity =
        findActivity(view.context) ?: throw IllegalStateException("View is not shown in an activity of the app: $view")

    /** The activity of the app that [context] is or wraps, or null. */
    @JvmStatic
    fun findActivity(context: Context?): BaseActivity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is BaseActivity) return current
            current = current.baseContext
        }
        return null
    }
}
