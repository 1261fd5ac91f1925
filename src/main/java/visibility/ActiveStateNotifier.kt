package visibility

import android.view.View
import android.view.ViewGroup

/** Tells the views of a screen whether the screen is active (resumed). */
object ActiveStateNotifier {
    /** A view that follows the active state of its screen. */
    interface Listener {
        fun onActiveStateChanged(active: Boolean)
    }

    /** Walks the tree under [root] and tells every [Listener] view the new state. */
    @JvmStatic
    fun dispatch(root: View?, active: Boolean) {
        if (root == null) return
        if (root is Listener) root.onActiveStateChanged(active)
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                dispatch(root.getChildAt(i), active)
            }
        }
    }
}
