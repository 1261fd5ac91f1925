package helpers

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the string [message] in a snackbar of [duration] (a Snackbar.LENGTH_ value) over [view],
 * or over [activity]'s content when the view is not on screen.
 */
fun showSnackbar(view: View, activity: Activity, @StringRes message: Int, duration: Int) {
    val anchor = if (view.isAttachedToWindow) view else activity.findViewById(android.R.id.content)
    Snackbar.make(anchor, message, duration).show()
}
