package helpers

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of a screen. */
object SnackbarUtil {

    /** Shows [text] over [view] for [duration] (a Snackbar.LENGTH_ value). */
    @JvmStatic
    fun showSnackbar(view: View, text: String, duration: Int) {
        Snackbar.make(view, text, duration).show()
    }

    /** Shows the string [message] over [view] (the content of [activity] when it is gone); [callback] hears when it goes. */
    @JvmStatic
    fun showMessage(view: View?, activity: Activity, @StringRes message: Int, callback: Snackbar.Callback?) {
        val anchor = view?.takeIf { it.isAttachedToWindow } ?: activity.findViewById(android.R.id.content)
        val snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT)
        callback?.let { snackbar.addCallback(it) }
        snackbar.show()
    }
}
