package app.util

import android.graphics.Rect
import android.view.View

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
}
