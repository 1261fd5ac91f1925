package helpers

import android.content.ContextWrapper
import android.view.View
import flipboard.activities.BaseActivity

/**
 * The activity this view is shown in. Throws when the view's context does not lead to one.
 */
fun View.flipboardActivity(): BaseActivity {
    var context = context
    while (context is ContextWrapper) {
        if (context is BaseActivity) return context
        context = context.baseContext
    }
    throw IllegalStateException("View is not shown in an activity of the app")
}
