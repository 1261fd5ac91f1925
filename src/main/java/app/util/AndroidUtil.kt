package app.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileOutputStream

/** View-tree helpers. */
object AndroidUtil {

    /** The nearest parent of [view] that is a [type], or null. */
    @JvmStatic
    fun <T> findParentOfType(view: View, type: Class<T>): T? {
        var parent = view.parent
        while (parent != null) {
            if (type.isInstance(parent)) return type.cast(parent)
            parent = parent.parent
        }
        return null
    }

    /** Whether some part of [view] is shown on the screen. */
    @JvmStatic
    fun isOnScreen(view: View): Boolean = view.isShown && view.getGlobalVisibleRect(Rect())

    /**
     * Shows the string [message] in a snackbar over [view] (or [activity]'s content), for
     * [duration] (a Snackbar.LENGTH_ value), or the short length when none is given.
     */
    @JvmStatic
    fun showSnackbar(view: View, activity: Activity, @StringRes message: Int, duration: Int?) {
        helpers.showSnackbar(view, activity, message, duration ?: Snackbar.LENGTH_SHORT)
    }

    /** Writes [bitmap] into [file] as a JPEG. */
    @JvmStatic
    fun writeBitmapToFile(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
